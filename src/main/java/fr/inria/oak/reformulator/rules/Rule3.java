/*
 * Rewrites a class-membership pattern X type C into patterns X p Z, one for every property p whose
 * domain is C, where Z is a fresh variable. matches requires the type property and a URI class
 * that the schema reports as a domain. produce then replaces the atom at index, or the lone
 * pattern, once per such property of each matching schema.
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

public class Rule3 extends Rule implements FOLRule {

  public Rule3() {
    super();
  }

  public Rule3(String rdfTypeUri,
               String rdfTypeQuickUri) {
    super(rdfTypeUri, rdfTypeQuickUri);
  }

  /**
   * The property and the object must both be constants. The domain check uses the object's string
   * value only after confirming the object is a URI.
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
      if (!object.isURI() || !schema.hasDomain(object.value)) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Example: if a schema gives p and q the domain C, then X type C at index 1 yields two queries
   * whose atom 1 is X p Z1 and X q Z2. Z1 and Z2 come from separate calls to
   * generateFreshVariable. The new variable is not added to the head, which stays the input head.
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
        // Here we know the object is an URI
        String domain = ((Constant) pattern.object).value;
        for (String property : schema.getPropertiesForDomain(domain)) {

          // Create a copy of the conjunctive query atoms list
          List<TriplePattern> bodyAux = new ArrayList<TriplePattern>(body);
          // The object of the Triple Pattern becomes a fresh
          // variable. The property now will be the found property.
          TriplePattern patternAux = new TriplePattern(pattern.subject, new Constant.URI(property),
              VariableUtils.generateFreshVariable(), pattern.name);
          // Set the original atom with the new one
          bodyAux.set(index, patternAux);
          // A new union of conjunctive queries is created
          conjunctiveQueries.add(new ConjunctiveQuery(head, bodyAux));
        }

      }
    }
    // Returns an empty union when no schema matches.
    return new UnionOfConjunctiveQueries(conjunctiveQueries);
  }

  /**
   * A fresh variable is requested for every produced pattern, including repeats of the same
   * property across schemas.
   */
  @Override
  public Set<TriplePattern> produce(TriplePattern pattern, Collection<Schema> schemas) {
    Set<TriplePattern> patterns = new LinkedHashSet<TriplePattern>();
    for (Schema schema : schemas) {
      if (this.matches(pattern, schema)) {
        String domain = ((Constant) pattern.object).value;
        for (String replacing : schema.getPropertiesForDomain(domain)) {
          TriplePattern patternAux = new TriplePattern(pattern.subject, new Constant.URI(replacing),
              VariableUtils.generateFreshVariable(), pattern.name);
          patterns.add(patternAux);

        }
      }
    }
    return patterns;
  }
}
