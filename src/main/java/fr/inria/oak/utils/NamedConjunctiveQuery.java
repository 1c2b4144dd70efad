/*
 * Immutable pair that carries a conjunctive query together with the name it was looked up under.
 */
package fr.inria.oak.utils;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;

public class NamedConjunctiveQuery {

    public final String name;
    public final ConjunctiveQuery query;

    public NamedConjunctiveQuery(String name, ConjunctiveQuery query) {
        this.name = name;
        this.query = query;
    }
}
