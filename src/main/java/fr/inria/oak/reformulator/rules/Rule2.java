/*
 * Rewrites a pattern whose property is a URI with sub properties into one pattern per sub
 * property, keeping subject, object and name. matches looks only at the property, so any subject
 * or object is accepted. The two produce methods walk schemas and sub properties the same way: one
 * returns whole queries with the atom at index replaced, the other returns bare patterns.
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

public class Rule2 extends Rule implements FOLRule {

  public Rule2() {
    super();
  }

  public Rule2(String rdfTypeUri,
               String rdfTypeQuickUri) {
    super(rdfTypeUri, rdfTypeQuickUri);
  }

  /**
   * The type property is not excluded here; it matches whenever the schema reports sub properties
   * for it.
   */
  @Override
  public boolean matches(TriplePattern pattern, Schema schema) {
    if (!pattern.property.isConstant()) {
      return false;
    }
    Constant property = (Constant) pattern.property;
    // The property must be a uri, otherwise impossible to have sub
    // properties.
    if (!property.isURI() || !schema.hasSubProperty(property.value)) {
      return false;
    }
    return true;
  }

  /**
   * Each sub property yields a copy of the body with only the atom at index changed, and every
   * result shares the input head. Schemas that do not match add nothing, so with no match the
   * union is empty.
   */
  @Override
  public UnionOfConjunctiveQueries produce(int index, ConjunctiveQuery query,
                                           Collection<Schema> schemas) {
    Set<ConjunctiveQuery> conjunctiveQueries = new LinkedHashSet<ConjunctiveQuery>();
    List<Term> head = query.getHead();
    // The body is copied once and every replacement works on a further copy, so neither the input
    // query nor earlier results see later set calls.
    List<TriplePattern> body = new ArrayList<TriplePattern>(query.getTriplePatterns());
    TriplePattern pattern = body.get(index);
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String property = ((Constant) pattern.property).value;
        for (String replacing : schema.getSubProperties(property)) {
          // Create a copy of the conjunctive query atoms list
          List<TriplePattern> bodyAux = new ArrayList<TriplePattern>(body);
          // The predicate of the Triple Pattern becomes the sub
          // property.
          TriplePattern patternAux = new TriplePattern(pattern.subject, new Constant.URI(replacing),
              pattern.object, pattern.name);
          // Set the original atom with the new one
          bodyAux.set(index, patternAux);
          // A new union of conjunctive queries is created
          conjunctiveQueries.add(new ConjunctiveQuery(head, bodyAux));
        }

      }
    }
    return new UnionOfConjunctiveQueries(conjunctiveQueries);
  }

  @Override
  public Set<TriplePattern> produce(TriplePattern pattern, Collection<Schema> schemas) {
    Set<TriplePattern> patterns = new LinkedHashSet<TriplePattern>();
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String property = ((Constant) pattern.property).value;
        for (String replacing : schema.getSubProperties(property)) {
          TriplePattern patternAux = new TriplePattern(pattern.subject, new Constant.URI(replacing),
              pattern.object, pattern.name);
          patterns.add(patternAux);

        }
      }
    }
    return patterns;
  }
}
