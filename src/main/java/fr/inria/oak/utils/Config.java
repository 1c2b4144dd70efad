/*
 * Reads the database settings from a Props once, at construction, into final fields that the
 * getters only return. A missing mandatory key fails in Props.getString with
 * UndefinedPropertyException. An unknown engine name or a non-integer port is turned into a
 * ConfigurationException that names the key and the value found. Props trims values, so " 5432 "
 * still parses as a port.
 */
package fr.inria.oak.utils;

import fr.inria.oak.db.DatabaseEngine;

import java.util.Arrays;

/**
 * Database settings shared by every program: database.engine (a {@link DatabaseEngine} name),
 * database.host, database.port, database.name, database.user (all mandatory) and
 * database.password (empty when absent).
 */
public class Config {

	private final DatabaseEngine databaseEngine;
	private final String databaseHost;
	private final int databasePort;
	private final String databaseName;
	private final String databaseUser;
	private final String databasePassword;

	public Config(Props props) {
		String engine = props.getString("database.engine");
		try {
			// valueOf needs the exact constant name, so "postgresql" is rejected while
			// "POSTGRESQL" is accepted.
			databaseEngine = DatabaseEngine.valueOf(engine);
		} catch (IllegalArgumentException e) {
			throw new ConfigurationException("Property 'database.engine' must be one of "
					+ Arrays.toString(DatabaseEngine.values()) + " (found '" + engine + "').");
		}
		databaseHost = props.getString("database.host");
		String port = props.getString("database.port");
		try {
			databasePort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Property 'database.port' must be an integer (found '" + port + "').");
		}
		databaseName = props.getString("database.name");
		databaseUser = props.getString("database.user");
		// An absent password becomes "" rather than null, and DataSource.getConnection passes it
		// on as it is.
		databasePassword = props.getString("database.password", "");
	}

	public DatabaseEngine getDatabaseEngine() {
		return databaseEngine;
	}

	public String getDatabaseHost() {
		return databaseHost;
	}

	public int getDatabasePort() {
		return databasePort;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getDatabaseUser() {
		return databaseUser;
	}

	public String getDatabasePassword() {
		return databasePassword;
	}
}
