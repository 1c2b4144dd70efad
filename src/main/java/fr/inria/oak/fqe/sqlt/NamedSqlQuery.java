/*
 * Immutable pairing of a subquery's name, used as its alias, with its SQL text.
 */
package fr.inria.oak.fqe.sqlt;

public class NamedSqlQuery {
    public final String name;
    public final String query;
    
    public NamedSqlQuery(String name, String query) {
        this.name = name;
        this.query = query;
    }
}
