/*
 * Chooses the dictionary handler for a data source's engine. Each supported engine gets a new
 * connection from ds.getConnection() paired with the table name; any other engine throws
 * UnsupportedDatabaseEngineException before a connection is requested.
 */
package fr.inria.oak.dictionary;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;

import java.sql.SQLException;

public class DatabaseHandlerFactory {

    public final static DatabaseHandler createDatabaseHandler(DataSource ds,
            String dictionaryTableName) throws UnsupportedDatabaseEngineException, SQLException {
        switch (ds.engine) {
            case POSTGRESQL:
                return new PostgresDatabaseHandler(ds.getConnection(), dictionaryTableName);
            case DB2:
                return new DB2DatabaseHandler(ds.getConnection(), dictionaryTableName);
            case MYSQL:
                return new MySQLDatabaseHandler(ds.getConnection(), dictionaryTableName);
            default:
                throw new UnsupportedDatabaseEngineException(ds.engine);
        }
    }
}
