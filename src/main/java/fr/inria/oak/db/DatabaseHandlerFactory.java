/*
 * Builds an engine-specific DatabaseHandler from a DataSource. Each overload switches on the
 * source's engine field, opens a new connection through getConnection and wraps it in the matching
 * handler subclass. An engine without a case raises UnsupportedDatabaseEngineException.
 */
package fr.inria.oak.db;

import fr.inria.oak.dictionary.Dictionary;

import java.sql.SQLException;

public class DatabaseHandlerFactory {
    public static final DatabaseHandler createDatabaseHandler(DataSource ds) throws UnsupportedDatabaseEngineException, SQLException {
        // getConnection is called only inside a matching case, so the default branch throws
        // without opening a connection.
        switch (ds.engine) {
            case POSTGRESQL:
                return new PostgresDatabaseHandler(ds.getConnection());
            case DB2:
                return new DB2DatabaseHandler(ds.getConnection());
            case MYSQL:
                return new MySQLDatabaseHandler(ds.getConnection());
            case VIRTUOSO:
                return new VirtuosoDatabaseHandler(ds.getConnection());
            default:
                throw new UnsupportedDatabaseEngineException(ds.engine);
        }
    }
    /**
     * Uses the same dispatch, and also hands the given dictionary to the PostgreSQL, DB2 and MySQL
     * handler constructors along with the connection.
     */
    public static final DatabaseHandler createDatabaseHandler (DataSource ds, Dictionary dictionary) throws UnsupportedDatabaseEngineException, SQLException {
        switch (ds.engine) {
            case POSTGRESQL:
                return new PostgresDatabaseHandler(ds.getConnection(), dictionary);
            case DB2:
                return new DB2DatabaseHandler(ds.getConnection(), dictionary);
            case MYSQL:
                return new MySQLDatabaseHandler(ds.getConnection(), dictionary);
            case VIRTUOSO:
                return new VirtuosoDatabaseHandler(ds.getConnection());
            default:
                throw new UnsupportedDatabaseEngineException(ds.engine);
        }
    }

}
