/*
 * Base for the reformulation rules. A rule first tests one triple pattern against a schema. It
 * then rewrites the pattern at a given position of a conjunctive query into a union of queries.
 * The class keeps the two accepted spellings of the type property, which subclasses compare
 * against through isRdfType.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.QuickURI;
import fr.inria.oak.reformulator.utilities.URI;

import java.util.Collection;

public abstract class Rule {

  protected final String rdfTypeUri;
  protected final String rdfTypeQuickUri;

  public Rule(String rdfTypeUri,
              String rdfTypeQuickUri) {
    this.rdfTypeUri = rdfTypeUri;
    this.rdfTypeQuickUri = rdfTypeQuickUri;
  }

  public Rule() {
    this(URI.RDF_TYPE, QuickURI.RDF_TYPE);
  }

  public abstract boolean matches(TriplePattern pattern, Schema schema);

  public abstract UnionOfConjunctiveQueries produce(int index,
      ConjunctiveQuery query, Collection<Schema> schemas);

  /**
   * True only for a URI constant whose value equals either stored spelling; a literal with the
   * same text is rejected.
   */
  protected boolean isRdfType(Constant property) {
    if (property.isURI()
        && (property.value.equals(rdfTypeQuickUri) || property.value
            .equals(rdfTypeUri))) {
      return true;
    }
    return false;
  }
}
