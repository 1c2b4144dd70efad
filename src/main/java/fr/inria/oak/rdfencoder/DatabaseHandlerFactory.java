/*
 * Picks the DatabaseHandler subclass for a database engine and passes it the connection and the
 * three table names unchanged.
 */
package fr.inria.oak.rdfencoder;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;

import java.sql.Connection;

/**
 * Maps a database engine to its handler.
 */
public class DatabaseHandlerFactory {
	public static final DatabaseHandler createDatabaseHandler(DatabaseEngine engine,
			Connection conn,
			String triplesTableName, 
			String encodedTriplesTableName, 
			String dictionaryTableName)
			throws UnsupportedDatabaseEngineException {

		switch (engine) {
		case POSTGRESQL: 
			return new PostgresDatabaseHandler(conn, 
				triplesTableName, encodedTriplesTableName, dictionaryTableName);
		case DB2: return new DB2DatabaseHandler(conn, 
			triplesTableName, encodedTriplesTableName, dictionaryTableName);
		case MYSQL: return new MySQLDatabaseHandler(conn, 
			triplesTableName, encodedTriplesTableName, dictionaryTableName);
		// Any other engine is rejected with UnsupportedDatabaseEngineException, and a null engine
		// fails in the switch itself with NullPointerException.
		default:
			throw new UnsupportedDatabaseEngineException(engine);
		}
	}
}
