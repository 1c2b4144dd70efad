package fr.inria.oak.rdfstatsgen;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;

import java.sql.Connection;

/**
 * 
 * This class creates a database handler depending on the DBMS.
 * 
 */
public class DatabaseHandlerFactory {

	/**
	 * Creates a {@link DatabaseHandler} depending on the Database engine. 
	 * 
	 * @param engine Database engine (e.g. PostgreSQL).
	 * @param conn
	 * @param triplesTableName
	 * @param encodedTriplesTableName
	 * @param statisticsTableNameSuffix
	 * @return A database handler instance.
	 * @throws UnsupportedDatabaseEngineException
	 */
	public static final DatabaseHandler createDatabaseHandler(DatabaseEngine engine,
			Connection conn, String triplesTableName,
			String encodedTriplesTableName, String statisticsTableNameSuffix)
			throws UnsupportedDatabaseEngineException {
		// The engine chooses the subclass, which supplies engine-specific column types and DROP
		// syntax.
		switch (engine) {
		case POSTGRESQL:
			return new PostgresDatabaseHandler(conn, triplesTableName,
					encodedTriplesTableName, statisticsTableNameSuffix);
		case DB2:
			return new DB2DatabaseHandler(conn, triplesTableName,
					encodedTriplesTableName, statisticsTableNameSuffix);
		case MYSQL:
			return new MySQLDatabaseHandler(conn, triplesTableName,
					encodedTriplesTableName, statisticsTableNameSuffix);
		// Any engine without a handler subclass is rejected here instead of returning null.
		default:
			throw new UnsupportedDatabaseEngineException(engine);
		}
	}
}
