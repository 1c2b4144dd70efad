/*
 * PostgreSQL version of the statistics handler. It supplies the DDL for the six plain statistics
 * tables and an idempotent drop, and leaves naming, encoded tables and population to the base
 * class. Keys use unbounded TEXT and counts INT, and the column names must match the INSERT lists
 * used by populateStatisticsTables.
 */
package fr.inria.oak.rdfstatsgen;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * This class creates the statistics structures in PostgreSQL.
 * 
 */
public class PostgresDatabaseHandler extends DatabaseHandler {

	/**
	 * Constructor.
	 * 
	 * @param conn
	 * @param triplesTableName
	 * @param encodedTriplesTableName
	 * @param statisticsTableNameSuffix
	 */
	public PostgresDatabaseHandler(Connection conn, String triplesTableName,
			String encodedTriplesTableName, String statisticsTableNameSuffix) {
		// The suffix is appended to s, p, o, sp, po and so by the base class to form each table
		// name.
		super(conn, triplesTableName, encodedTriplesTableName,
				statisticsTableNameSuffix);
	}

	@Override
	public void createStatisticsTables() throws SQLException {

		String sql;

		// TEXT places no length limit on subject values copied from the triples table.
		sql = "CREATE TABLE " + sStatisticsTableName + "("
			+ "s TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);

		sql = "CREATE TABLE " + pStatisticsTableName + "("
			+ "p TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);

		sql = "CREATE TABLE " + oStatisticsTableName + "("
			+ "o TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);

		// Pair tables hold one row per distinct (s, p) group with its count; no key or index is
		// declared.
		sql = "CREATE TABLE " + spStatisticsTableName + "("
			+ "s TEXT NOT NULL," 
			+ "p TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);

		sql = "CREATE TABLE " + poStatisticsTableName + "("
			+ "p TEXT NOT NULL," 
			+ "o TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);

		sql = "CREATE TABLE " + soStatisticsTableName + "("
			+ "s TEXT NOT NULL," 
			+ "o TEXT NOT NULL," 
			+ "cnt INT NOT NULL)";
		executeUpdate(sql);
	}

	@Override
	protected void dropTable(String tableName) throws SQLException {
		String sql;
		// IF EXISTS keeps dropStatisticsTables from failing when a table was never created.
		sql = "DROP TABLE IF EXISTS " + tableName;
		executeUpdate(sql);
	}
}
