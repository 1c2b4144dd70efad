package fr.inria.oak.rdfstatsgen;

import fr.inria.oak.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 
 * This class creates the statistics structures in the DBMS.
 * 
 */
public abstract class DatabaseHandler {

	private static Logger log = Logger.getLogger(DatabaseHandler.class);

	/**
	 * The database connection.
	 */
	private Connection conn;

	/**
	 * The name of the table containing the input RDF triples.
	 */
	private final String triplesTableName;

	/**
	 * The name of the table containing the input encoded RDF triples.
	 */
	private final String encodedTriplesTableName;
	
	/**
	 * The name prefix for the encoded statistics tables.
	 */
	private final String encodedStatisticsTablePrefix;
	
	/**
	 * The name of the table storing the s statistics.
	 */
	protected final String sStatisticsTableName;

	/**
	 * The name of the table storing the p statistics.
	 */
	protected final String pStatisticsTableName;

	/**
	 * The name of the table storing the o statistics.
	 */
	protected final String oStatisticsTableName;

	/**
	 * The name of the table storing the sp statistics.
	 */
	protected final String spStatisticsTableName;

	/**
	 * The name of the table storing the po statistics.
	 */
	protected final String poStatisticsTableName;

	/**
	 * The name of the table storing the so statistics.
	 */
	protected final String soStatisticsTableName;

	/**
	 * Constructor.
	 * 
	 * @param conn
	 * @param triplesTableName
	 * @param encodedTriplesTableName
	 * @param statisticsTableNameSuffix
	 */
	public DatabaseHandler(Connection conn, String triplesTableName,
			String encodedTriplesTableName, String statisticsTableNameSuffix) {
		// The connection is kept open for the life of the handler and every statement runs on it;
		// this class never closes it.
		this.conn = conn;
		this.triplesTableName = triplesTableName;
		this.encodedTriplesTableName = encodedTriplesTableName;
		// Encoded tables share the plain table names with this prefix, so a suffix of "_stats"
		// gives "s_stats" and "encoded_s_stats".
		this.encodedStatisticsTablePrefix = "encoded_";
		// Each table name is the grouping columns followed by the suffix, so the drop, create and
		// populate methods all refer to the same six tables.
		this.sStatisticsTableName = "s" + statisticsTableNameSuffix;
		this.pStatisticsTableName = "p" + statisticsTableNameSuffix;
		this.oStatisticsTableName = "o" + statisticsTableNameSuffix;
		this.spStatisticsTableName = "sp" + statisticsTableNameSuffix;
		this.poStatisticsTableName = "po" + statisticsTableNameSuffix;
		this.soStatisticsTableName = "so" + statisticsTableNameSuffix;
	}
	
	/**
	 * Drops a statistics table.
	 * 
	 * @param tableName The name of the statistics table to drop.
	 * @throws SQLException If a database error occurs.
	 */
	protected abstract void dropTable(String tableName) throws SQLException;

	/**
	 * Creates the statistics tables.
	 */
	public abstract void createStatisticsTables() throws SQLException;

	/**
	 * Drops the statistics tables.
	 */
	public void dropStatisticsTables() throws SQLException {
		// Each drop goes through the engine-specific dropTable, which in the shown subclasses uses
		// IF EXISTS, so dropping tables that were never created does not fail.
		dropTable(sStatisticsTableName);
		dropTable(pStatisticsTableName);
		dropTable(oStatisticsTableName);
		dropTable(spStatisticsTableName);
		dropTable(poStatisticsTableName);
		dropTable(soStatisticsTableName);
	}

	/**
	 * Populates the statistics tables.
	 */
	public void populateStatisticsTables() throws SQLException {

		// Each statement counts the triples per distinct value or pair of values; a subject
		// appearing in three triples gets cnt 3 in the s table. An empty triples table leaves
		// every statistics table empty.
		String sql;

		// Populating s table

		sql = "INSERT INTO " + sStatisticsTableName + " (s, cnt)"
			+ " SELECT s, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY s";

		// Each INSERT adds rows without clearing old ones, so running it twice on the same tables
		// doubles every group. The tables must be dropped and recreated first.
		executeUpdate(sql);

		// Populating p table

		sql = "INSERT INTO " + pStatisticsTableName + " (p, cnt)"
			+ " SELECT p, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY p";

		executeUpdate(sql);

		// Populating o table

		sql = "INSERT INTO " + oStatisticsTableName + " (o, cnt)"
			+ " SELECT o, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY o";

		executeUpdate(sql);

		// Populating sp table

		sql = "INSERT INTO " + spStatisticsTableName + " (s, p, cnt)"
			+ " SELECT s, p, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY s, p";

		executeUpdate(sql);

		// Populating po table

		sql = "INSERT INTO " + poStatisticsTableName + " (p, o, cnt)"
			+ " SELECT p, o, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY p, o";

		executeUpdate(sql);

		// Populating so table

		sql = "INSERT INTO " + soStatisticsTableName + " (s, o, cnt)"
			+ " SELECT s, o, COUNT(*) AS cnt"
			+ " FROM " + triplesTableName
			+ " GROUP BY s, o";

		executeUpdate(sql);
	}
	
	/**
	 * Creates the encoded statistics tables.
	 */
	public void createEncodedStatisticsTables() throws SQLException {

		// Encoded tables use INT columns on every engine, so the encoded triples table must hold
		// integer codes for s, p and o. The plain tables use engine-specific text types instead.
		String sql;

		// Creating s table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + sStatisticsTableName + "("
			+ "s INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "distp INT NOT NULL,"
			+ "disto INT NOT NULL,"
			+ "pmin INT NOT NULL,"
			+ "pmax INT NOT NULL,"
			+ "omin INT NOT NULL,"
			+ "omax INT NOT NULL)";

		executeUpdate(sql);

		// Creating p table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + pStatisticsTableName + "("
			+ "p INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "dists INT NOT NULL,"
			+ "disto INT NOT NULL,"
			+ "smin INT NOT NULL,"
			+ "smax INT NOT NULL,"
			+ "omin INT NOT NULL,"
			+ "omax INT NOT NULL)";

		executeUpdate(sql);

		// Creating o table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + oStatisticsTableName + "("
			+ "o INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "dists INT NOT NULL,"
			+ "distp INT NOT NULL,"
			+ "smin INT NOT NULL,"
			+ "smax INT NOT NULL,"
			+ "pmin INT NOT NULL,"
			+ "pmax INT NOT NULL)";

		executeUpdate(sql);

		// Creating sp table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + spStatisticsTableName + "("
			+ "s INT NOT NULL,"
			+ "p INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "omin INT NOT NULL,"
			+ "omax INT NOT NULL)";

		executeUpdate(sql);

		// Creating po table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + poStatisticsTableName + "("
			+ "p INT NOT NULL,"
			+ "o INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "smin INT NOT NULL,"
			+ "smax INT NOT NULL)";

		executeUpdate(sql);

		// Creating so table

		sql = "CREATE TABLE " + encodedStatisticsTablePrefix + soStatisticsTableName + "("
			+ "s INT NOT NULL,"
			+ "o INT NOT NULL,"
			+ "cnt INT NOT NULL,"
			+ "pmin INT NOT NULL,"
			+ "pmax INT NOT NULL)";

		executeUpdate(sql);
	}
	
	/**
	 * Drops the encoded statistics tables.
	 */
	public void dropEncodedStatisticsTables() throws SQLException {
		// The encoded names must be built with the same prefix used in
		// createEncodedStatisticsTables, or the drop would miss the tables it created.
		dropTable(encodedStatisticsTablePrefix + sStatisticsTableName);
		dropTable(encodedStatisticsTablePrefix + pStatisticsTableName);
		dropTable(encodedStatisticsTablePrefix + oStatisticsTableName);
		dropTable(encodedStatisticsTablePrefix + spStatisticsTableName);
		dropTable(encodedStatisticsTablePrefix + poStatisticsTableName);
		dropTable(encodedStatisticsTablePrefix + soStatisticsTableName);
	}
	
	/**
	 * Populates the encoded statistics tables.
	 */
	public void populateEncodedStatisticsTables() throws SQLException {

		// Besides counts, each row stores the distinct counts and the min and max codes of the
		// other positions in its group. A subject with p codes 4, 7, 7 gets distp 2, pmin 4 and
		// pmax 7.
		String sql;

		// Populating s table

		sql = "INSERT INTO " + encodedStatisticsTablePrefix 
			+ sStatisticsTableName + " (s, cnt, distp, disto, pmin, pmax, omin, omax)"
			+ " SELECT s, COUNT(*) AS cnt, COUNT(DISTINCT p) AS distp, COUNT(DISTINCT o) AS disto,"
			+ " MIN(p) AS pmin, MAX(p) AS pmax, MIN(o) AS omin, MAX(o) AS omax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY s";

		// The columns are NOT NULL, so every s, p and o in the encoded triples table must be
		// non-null, or MIN and MAX would yield null and the insert fails.
		executeUpdate(sql);

		// Populating p table

		sql = "INSERT INTO " + encodedStatisticsTablePrefix 
			+ pStatisticsTableName + " (p, cnt, dists, disto, smin, smax, omin, omax)"
			+ " SELECT p, COUNT(*) AS cnt, COUNT(DISTINCT s) AS dists, "
			+ " COUNT(DISTINCT o) AS disto, MIN(s) AS smin, MAX(s) AS smax, "
			+ "MIN(o) AS omin, MAX(o) AS omax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY p";

		executeUpdate(sql);

		// Populating o table

		sql = "INSERT INTO " +  encodedStatisticsTablePrefix 
			+ oStatisticsTableName + " (o, cnt, dists, "
			+ " distp, smin, smax, pmin, pmax)"
			+ " SELECT o, COUNT(*) AS cnt, COUNT(DISTINCT s) AS dists, "
			+ " COUNT(DISTINCT p) AS distp, MIN(s) AS smin, MAX(s) AS smax,"
			+ " MIN(p) AS pmin, MAX(p) AS pmax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY o";

		executeUpdate(sql);

		// Populating sp table

		sql = "INSERT INTO " + encodedStatisticsTablePrefix 
			+ spStatisticsTableName + " (s, p, cnt, omin, omax)"
			+ " SELECT s, p, COUNT(*) AS cnt, MIN(o) AS omin, MAX(o) AS omax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY s, p";

		executeUpdate(sql);

		// Populating po table

		sql = "INSERT INTO " + encodedStatisticsTablePrefix 
			+ poStatisticsTableName + " (p, o, cnt, smin, smax)"
			+ " SELECT p, o, COUNT(*) AS cnt, MIN(s) AS smin, MAX(s) AS smax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY p, o";

		executeUpdate(sql);

		// Populating so table

		sql = "INSERT INTO " + encodedStatisticsTablePrefix 
			+ soStatisticsTableName + " (s, o, cnt, pmin, pmax)"
			+ " SELECT s, o, COUNT(*) AS cnt, MIN(p) AS pmin, MAX(p) AS pmax"
			+ " FROM " + encodedTriplesTableName
			+ " GROUP BY s, o";

		executeUpdate(sql);
	}

	/**
	 * Executes an update.
	 * 
	 * @param sql The SQL query.
	 * @throws SQLException
	 */
	protected void executeUpdate(String sql) throws SQLException {
		
		// Logs the full statement text at debug level, including the table names.
		log.debug("\tQuery: " + sql);
		
		PreparedStatement stmt = null;

		try {
			// The SQL is built by concatenating table names and has no parameters. The statement
			// is prepared only to run it once.
			stmt = conn.prepareStatement(sql);
			stmt.executeUpdate();
		} finally {
			// The statement is closed even when the update throws, and the SQLException still
			// reaches the caller.
			DatabaseUtils.tryClose(stmt);
		}
	}

}
