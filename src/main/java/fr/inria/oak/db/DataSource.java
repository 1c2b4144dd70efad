package fr.inria.oak.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Where a database lives and how to log in. Each call of {@link #getConnection()} opens a new
 * JDBC connection in auto-commit mode; its user closes it.
 */
public abstract class DataSource {

	/** The engine, which decides the handlers and translators built for this source. */
	public final DatabaseEngine engine;

	private final String url;
	private final String user;
	private final String password;

	/**
	 * @param engine   the database engine
	 * @param url      the JDBC URL of the database
	 * @param user     user name
	 * @param password password
	 */
	protected DataSource(DatabaseEngine engine, String url, String user, String password) {
		this.engine = engine;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Opens a new connection to the database.
	 *
	 * @throws SQLException if the database cannot be reached or refuses the login
	 */
	public Connection getConnection() throws SQLException {
		// DriverManager picks the driver by URL prefix, so the engine's JDBC driver must be on the
		// class path.
		return DriverManager.getConnection(url, user, password);
	}
}
