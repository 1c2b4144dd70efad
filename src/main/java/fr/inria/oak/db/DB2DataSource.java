package fr.inria.oak.db;

/**
 * DB2 database, reached through IBM's jcc driver.
 */
public class DB2DataSource extends DataSource {

	public DB2DataSource(String serverName, int portNumber, String databaseName, String user, String password) {
		super(DatabaseEngine.DB2, "jdbc:db2://" + serverName + ":" + portNumber + "/" + databaseName, user, password);
	}
}
