package fr.inria.oak.db;

/**
 * Virtuoso database, reached through OpenLink's virtjdbc4 driver; the database name is the default qualifier.
 */
public class VirtuosoDataSource extends DataSource {

	public VirtuosoDataSource(String serverName, int portNumber, String databaseName, String user, String password) {
		super(DatabaseEngine.VIRTUOSO, "jdbc:virtuoso://" + serverName + ":" + portNumber + "/DATABASE=" + databaseName, user, password);
	}
}
