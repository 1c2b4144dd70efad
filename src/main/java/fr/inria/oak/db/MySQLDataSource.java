package fr.inria.oak.db;

/**
 * MySQL (or MariaDB) database, reached through MySQL Connector/J.
 */
public class MySQLDataSource extends DataSource {

	public MySQLDataSource(String serverName, int portNumber, String databaseName, String user, String password) {
		super(DatabaseEngine.MYSQL, "jdbc:mysql://" + serverName + ":" + portNumber + "/" + databaseName, user, password);
	}
}
