/*
 * Contract for turning a conjunctive query into a union of conjunctive queries. One variant also
 * takes a prefix string. Failures arrive as ReasonerException.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;

public interface Reasoner {
    public UnionOfConjunctiveQueries reformulate(String prefix, ConjunctiveQuery query)
            throws ReasonerException;
    public UnionOfConjunctiveQueries reformulate(ConjunctiveQuery query)
            throws ReasonerException;
}
