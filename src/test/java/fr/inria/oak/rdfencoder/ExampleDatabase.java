package fr.inria.oak.rdfencoder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Test fixture shared by the loading programs' tests: a PostgreSQL database of its own (127.0.0.1,
 * user postgres) holding the example triples of examples/triples.sql.
 */
public final class ExampleDatabase {

	/**
	 * Static helpers only; no instances.
	 */
	private ExampleDatabase() {
	}

	/**
	 * Creates the database afresh, loads examples/triples.sql into it and returns the settings of
	 * the programs for it (output tables dropped first, plain statistics asked for).
	 */
	public static Properties create(String name) throws Exception {
		// Drops any leftover from an earlier run, so CREATE DATABASE does not fail on an existing
		// name.
		drop(name);
		admin("CREATE DATABASE " + name);
		String script = new String(Files.readAllBytes(Paths.get("examples/triples.sql")), StandardCharsets.UTF_8);
		try (Connection conn = connect(name); Statement stmt = conn.createStatement()) {
			// Removes comment lines, then splits on a semicolon at a line end; blank pieces are
			// skipped.
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (!sql.trim().isEmpty()) {
					stmt.execute(sql);
				}
			}
		}
		Properties props = new Properties();
		props.setProperty("database.engine", "POSTGRESQL");
		props.setProperty("database.host", "127.0.0.1");
		props.setProperty("database.port", "5432");
		props.setProperty("database.name", name);
		props.setProperty("database.user", "postgres");
		// Lets the programs rerun on the same database by dropping their output tables first.
		props.setProperty("database.drop_output_tables_flag", "true");
		props.setProperty("statistics.create_plain_tables_flag", "true");
		return props;
	}

	/**
	 * Creates the database and builds dictionary, encoded triples and statistics tables in it
	 * with the programs' own code.
	 */
	public static Properties createEncoded(String name) throws Exception {
		Properties props = create(name);
		// Encoding comes before statistics generation, and both run on the same settings.
		new RDFEncoder(new Config(props)).start();
		new fr.inria.oak.rdfstatsgen.RDFStatisticsGenerator(new fr.inria.oak.rdfstatsgen.Config(props)).start();
		return props;
	}

	public static void drop(String name) throws SQLException {
		// WITH (FORCE) ends sessions still connected, which would otherwise block the drop.
		admin("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
	}

	public static Connection connect(String name) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + name, "postgres", "");
	}

	/**
	 * The single integer that the query returns, its parameters bound to the given values.
	 */
	public static int queryInt(String name, String sql, String... values) throws SQLException {
		try (Connection conn = connect(name); PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				// The query must return a row; with none, getInt raises an SQLException.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * Runs through the postgres database, as a database cannot be created or dropped from a
	 * connection to itself.
	 */
	private static void admin(String sql) throws SQLException {
		try (Connection conn = connect("postgres"); Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}
}
