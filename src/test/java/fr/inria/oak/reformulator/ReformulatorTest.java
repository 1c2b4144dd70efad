/*
 * Drives the Reformulator the way its main would. run writes a properties file into a temporary
 * folder, parses command-line style arguments with Runner.parseCommendLine, builds a Reformulator
 * from the loaded Config and captures what reformulate prints. The database and its empty
 * dictionary table are created once for the whole class and dropped only after it. Dictionary rows
 * written by one run therefore stay visible to later runs, and the first test relies on that to
 * show that a repeated run adds no constants.
 */
package fr.inria.oak.reformulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.inria.oak.utils.Runner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Reformulator as its main does, on the example schema and queries, against PostgreSQL
 * on 127.0.0.1:5432 (user postgres, no password) in a database of its own, rdftest_db.
 */
public class ReformulatorTest {

	private static final String DATABASE = "rdftest_db";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() throws SQLException {
		// WITH (FORCE) ends other sessions on the database, so the drop does not fail on
		// connections left open by an earlier run.
		execute("postgres", "DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
		execute("postgres", "CREATE DATABASE " + DATABASE);
		// The dictionary table as the RDFEncoder makes it, still empty.
		execute(DATABASE, "CREATE TABLE dictionary (key SERIAL PRIMARY KEY, value TEXT NOT NULL)");
	}

	@AfterClass
	public static void dropDatabase() throws SQLException {
		execute("postgres", "DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
	}

	private static Connection connect(String database) throws SQLException {
		// Each call opens its own connection as postgres with an empty password. Creating and
		// dropping go through the postgres database, since a database cannot be dropped over a
		// connection to itself.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "postgres", "");
	}

	private static void execute(String database, String sql) throws SQLException {
		try (Connection conn = connect(database); Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}

	/**
	 * Counts dictionary rows on a fresh connection, so it sees what the reformulator has
	 * committed.
	 */
	private static int dictionarySize() throws SQLException {
		try (Connection conn = connect(DATABASE); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM dictionary")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Runs the steps of Reformulator.main and returns what it printed. */
	private String run(String query) throws Exception {
		// A new file on each call, removed with the folder after each test.
		File propertiesFile = folder.newFile();
		try (Writer out = new FileWriter(propertiesFile)) {
			out.write("database.engine=POSTGRESQL\ndatabase.host=127.0.0.1\ndatabase.port=5432\n"
					+ "database.name=" + DATABASE + "\ndatabase.user=postgres\ndatabase.password=\n"
					+ "input.rdfs=" + new File("examples/schema.rdf").getAbsolutePath() + "\n"
					+ "input.queries=" + new File("examples/queries.txt").getAbsolutePath() + "\n"
					+ "print_reformulations_flag=true\n");
		}
		// The query name and thread count handed to reformulate are read back from these parsed
		// settings, not passed directly.
		Parameters settings = Runner.parseCommendLine("reformulator", new Parameters(),
				new String[] { "-pf", propertiesFile.getPath(), "-q", query, "-t", "2" });
		Properties properties = new Properties();
		properties.load(new FileReader(settings.getPropertiesFileName()));
		Reformulator reformulator = new Reformulator(new Config(properties));

		// System.out is swapped for a buffer so the printed report can be inspected; finally
		// restores it even when reformulate throws, as it does for an unknown query name.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			reformulator.reformulate(settings.getQueryName(), settings.getThreads());
		} finally {
			System.setOut(stdout);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void reformulatesUnderTheSchemaAndStoresMissingConstantsOnce() throws Exception {
		String printed = run("people");
		// Person, its three subclasses, and the domains and ranges that give a Person.
		assertTrue(printed, printed.contains("Number of reformulations:11"));
		assertTrue(printed, printed.contains("Execution time (ms):"));
		assertTrue(printed, printed.contains("Reformulation: ["));
		// 6 classes, 5 properties and rdf:type.
		assertEquals(12, dictionarySize());

		// Runs a second query on the same database: the count stays at 12, so constants already
		// stored are not added again.
		printed = run("acquaintances");
		// knows and its subproperty advisor.
		assertTrue(printed, printed.contains("Number of reformulations:2"));
		assertEquals(12, dictionarySize());
	}

	@Test
	public void unknownQueryNameIsRejected() throws Exception {
		try {
			run("no_such_query");
			fail("an unknown query name must be rejected");
		} catch (IllegalArgumentException e) {
			// The exception leaves run after its finally block has restored System.out, so the
			// assertion works on normal output.
			assertTrue(e.getMessage().contains("no_such_query"));
		}
	}
}
