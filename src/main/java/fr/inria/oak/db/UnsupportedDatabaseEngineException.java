/*
 * A checked exception thrown by both factories for an engine they have no case for; its message
 * names that engine.
 */
package fr.inria.oak.db;

public final class UnsupportedDatabaseEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedDatabaseEngineException(DatabaseEngine engine) {
        super(new StringBuilder("The database engine ").append(engine.toString()).append(" is not supported.").toString());
    }
}
