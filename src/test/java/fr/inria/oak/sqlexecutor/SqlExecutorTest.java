/*
 * Checks SqlExecutor on the example database. start receives named statements, prints a result
 * count and execution times for the select, and applies the update; the test reads both the
 * captured output and the table afterwards. A second test expects command-line parsing of
 * Parameters to refuse a statements file that is not there.
 */
package fr.inria.oak.sqlexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import fr.inria.oak.rdfencoder.ExampleDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class SqlExecutorTest {

	private static final String DATABASE = "rdftest_load_sqle";

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	@Test
	public void countsAndTimesSelectsAndRunsUpdates() throws Exception {
		SqlExecutor executor = new SqlExecutor(new Config(ExampleDatabase.create(DATABASE)));
		// Keeps the statements in insertion order, so the select runs before the update.
		Map<String, String> statements = new LinkedHashMap<>();
		statements.put("names", "SELECT s, o FROM triples WHERE p = 'http://example.org/name'");
		statements.put("rename", "UPDATE triples SET o = '\"Eve B.\"' WHERE o = '\"Eve\"'");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			executor.start(statements);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Results count: 7\nExecution times (ms)["));
		// The stored literal keeps its double quotes, so the update matches only when they are
		// part of the compared value.
		assertEquals(1, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM triples WHERE o = ?", "\"Eve B.\""));
	}

	@Test(expected = ParameterException.class)
	public void refusesAStatementFileThatDoesNotExist() {
		// Parsing alone is expected to throw ParameterException for the absent -q file; no
		// executor or database takes part.
		JCommander.newBuilder().addObject(new Parameters()).build()
				.parse("-pf", "examples/sqlexecutor.properties", "-q", "examples/missing.json");
	}
}
