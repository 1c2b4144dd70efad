package fr.inria.oak.db;

/**
 * PostgreSQL database, reached through the PostgreSQL JDBC driver.
 */
public class PostgresDataSource extends DataSource {

	public PostgresDataSource(String serverName, int portNumber, String databaseName, String user, String password) {
		super(DatabaseEngine.POSTGRESQL, "jdbc:postgresql://" + serverName + ":" + portNumber + "/" + databaseName, user, password);
	}
}
