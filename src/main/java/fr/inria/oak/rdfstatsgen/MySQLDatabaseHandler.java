/*
 * MySQL version of the statistics handler. It supplies the DDL for the six plain statistics tables
 * and the drop statement, while the base class builds the table names, the encoded tables and
 * every INSERT ... SELECT. Keys are VARCHAR(740) NOT NULL and counts INT NOT NULL, so these tables
 * must exist before populateStatisticsTables fills them.
 */
package fr.inria.oak.rdfstatsgen;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * This class creates the statistics structures in MySQL.
 * 
 */
public class MySQLDatabaseHandler extends DatabaseHandler {

	/**
	 * Constructor.
	 * 
	 * @param conn
	 * @param triplesTableName
	 * @param encodedTriplesTableName
	 * @param statisticsTableNameSuffix
	 */
	public MySQLDatabaseHandler(Connection conn, String triplesTableName,
			String encodedTriplesTableName, String statisticsTableNameSuffix) {
		// Arguments pass through unchanged; the base class derives the names, e.g. suffix "_stats"
		// gives "s_stats" through "so_stats".
		super(conn, triplesTableName, encodedTriplesTableName,
				statisticsTableNameSuffix);
	}

	@Override
	public void createStatisticsTables() throws SQLException {

		String sql;

		// Column names must match the explicit (s, cnt) lists in the base class INSERT statements,
		// or population fails.
		sql = "CREATE TABLE " + sStatisticsTableName + "("
			  + "s VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
 
 		sql = "CREATE TABLE " + pStatisticsTableName + "("
			  + "p VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
 
 		sql = "CREATE TABLE " + oStatisticsTableName + "("
			  + "o VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
  
 		// Pair tables declare no primary key or index; each row is one grouped pair with its
 		// triple count.
 		sql = "CREATE TABLE " + spStatisticsTableName + "("
			  + "s VARCHAR(740) NOT NULL,"
			  + "p VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
		 
 		sql = "CREATE TABLE " + poStatisticsTableName + "("
			  + "p VARCHAR(740) NOT NULL,"
			  + "o VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
 
 		sql = "CREATE TABLE " + soStatisticsTableName + "("
			  + "s VARCHAR(740) NOT NULL,"
			  + "o VARCHAR(740) NOT NULL,"
			  + "cnt INT NOT NULL)";
		executeUpdate(sql);
	}

	@Override
	protected void dropTable(String tableName) throws SQLException {
		String sql;
		// IF EXISTS lets both drop sequences run on a first run, when some or all tables are
		// absent.
		sql = "DROP TABLE IF EXISTS " + tableName;
		executeUpdate(sql);
	}
}
