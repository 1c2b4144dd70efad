/*
 * Rewrites a class-membership pattern into its sub-class alternatives. matches accepts a pattern
 * whose property is the type property and whose object is a URI class that has sub classes in the
 * schema. Both produce methods loop over every schema, skip those that don't match, and emit one
 * pattern per sub class with only the object replaced. The query-level produce rebuilds the whole
 * query around each new pattern, keeping the head and the other body atoms.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Rule1 extends Rule implements FOLRule {

  public Rule1() {
    super();
  }

  public Rule1(String rdfTypeUri,
               String rdfTypeQuickUri) {
    super(rdfTypeUri, rdfTypeQuickUri);
  }

  /**
   * A variable or blank node in the property or object position is rejected at once; the subject
   * may be any term.
   */
  @Override
  public boolean matches(TriplePattern pattern, Schema schema) {
    // Both property and object must be URIs, fresh variables will not be generated.
    if (pattern.property.isConstant() && pattern.object.isConstant()) {
      Constant property = (Constant) pattern.property;
      Constant object = (Constant) pattern.object;
      if (!isRdfType(property)) {
        return false;
      }
      if (!object.isURI() || !schema.hasSubClass(object.value)) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * The result holds only the rewritten queries, never the input query, and it is empty when no
   * schema matches. For example, if a schema lists A and B as sub classes of C, then X type C at
   * index 0 gives two queries: one with X type A and one with X type B. An index outside the body
   * throws from body.get.
   */
  @Override
  public UnionOfConjunctiveQueries produce(int index, ConjunctiveQuery query,
                                           Collection<Schema> schemas) {
    // LinkedHashSet keeps generation order: schemas in iteration order, then sub classes in the
    // order the schema returns them.
    Set<ConjunctiveQuery> conjunctiveQueries = new LinkedHashSet<ConjunctiveQuery>();
    List<Term> head = query.getHead();
    List<TriplePattern> body = new ArrayList<TriplePattern>(query.getTriplePatterns());
    TriplePattern pattern = body.get(index);
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        // Here we know the object is an URI
        String superClass = ((Constant) pattern.object).value;
        for (String replacing : schema.getSubClasses(superClass)) {
          // Create a copy of the conjunctive query atoms list
          List<TriplePattern> bodyAux = new ArrayList<TriplePattern>(body);
          // The object of the Triple Pattern becomes the sub class.
          TriplePattern patternAux = new TriplePattern(pattern.subject, pattern.property, new Constant.URI(
              replacing), pattern.name);
          // Set the original atom with the new one
          bodyAux.set(index, patternAux);
          // A new union of conjunctive queries is created
          conjunctiveQueries.add(new ConjunctiveQuery(head, bodyAux));
        }

      }
    }
    return new UnionOfConjunctiveQueries(conjunctiveQueries);
  }

  /**
   * Applies the same rewriting to a lone pattern; the pattern's name is carried over to each
   * result.
   */
  @Override
  public Set<TriplePattern> produce(TriplePattern pattern, Collection<Schema> schemas) {
    Set<TriplePattern> patterns = new LinkedHashSet<TriplePattern>();
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String superClass = ((Constant) pattern.object).value;
        for (String replacing : schema.getSubClasses(superClass)) {
          TriplePattern patternAux = new TriplePattern(pattern.subject, pattern.property, new Constant.URI(
              replacing), pattern.name);
          patterns.add(patternAux);

        }
      }
    }
    return patterns;
  }
}
