/*
 * Rewrites X type C into Z p X for every property p whose range is C. The original subject moves
 * to the object position and a fresh variable becomes the subject. matches mirrors the domain rule
 * but asks the schema for a range. The produce methods replace the atom at index in a copied body,
 * or the lone pattern, once per property of each matching schema.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.VariableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Rule4 extends Rule implements FOLRule {

  public Rule4() {
    super();
  }

  public Rule4(String rdfTypeUri,
               String rdfTypeQuickUri) {
    super(rdfTypeUri, rdfTypeQuickUri);
  }

  /**
   * Returns false for a variable or blank node in the property or object position, for a property
   * other than the type URI, and for an object that is not a URI or is no range in the schema.
   */
  @Override
  public boolean matches(TriplePattern pattern, Schema schema) {
    // Both property and object must be URIs.
    if (pattern.property.isConstant() && pattern.object.isConstant()) {
      Constant property = (Constant) pattern.property;
      Constant object = (Constant) pattern.object;
      if (!isRdfType(property)) {
        return false;
      }
      if (!object.isURI() || !schema.hasRange(object.value)) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Example: if a schema gives property p the range C, pattern X type C yields a query with that
   * atom replaced by Z p X, where Z is fresh. The head and the other atoms are kept.
   */
  @Override
  public UnionOfConjunctiveQueries produce(int index, ConjunctiveQuery query,
                                           Collection<Schema> schemas) {
    Set<ConjunctiveQuery> conjunctiveQueries = new LinkedHashSet<ConjunctiveQuery>();
    List<Term> head = query.getHead();
    List<TriplePattern> body = new ArrayList<TriplePattern>(query.getTriplePatterns());
    TriplePattern pattern = body.get(index);
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String range = ((Constant) pattern.object).value;
        for (String property : schema.getPropertiesForRange(range)) {

          List<TriplePattern> bodyAux = new ArrayList<TriplePattern>(body);
          // The subject of the Triple Pattern becomes a fresh
          // variable. The property now will be the found property.
          TriplePattern patternAux = new TriplePattern(VariableUtils.generateFreshVariable(),
              new Constant.URI(property), pattern.subject, pattern.name);
          bodyAux.set(index, patternAux);
          // A new union of conjunctive queries is created
          conjunctiveQueries.add(new ConjunctiveQuery(head, bodyAux));
        }

      }
    }
    return new UnionOfConjunctiveQueries(conjunctiveQueries);
  }

  /**
   * Single-pattern form of the same rewriting; the result is empty when no schema matches or no
   * property has this range.
   */
  @Override
  public Set<TriplePattern> produce(TriplePattern pattern, Collection<Schema> schemas) {
    Set<TriplePattern> patterns = new LinkedHashSet<TriplePattern>();
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String range = ((Constant) pattern.object).value;
        for (String replacing : schema.getPropertiesForRange(range)) {
          TriplePattern patternAux = new TriplePattern(VariableUtils.generateFreshVariable(),
              new Constant.URI(replacing), pattern.subject, pattern.name);
          patterns.add(patternAux);

        }
      }
    }
    return patterns;
  }
}
