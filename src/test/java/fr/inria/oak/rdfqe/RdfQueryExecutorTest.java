package fr.inria.oak.rdfqe;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.qf.IntFragment;
import fr.inria.oak.qf.IntFragmentation;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class RdfQueryExecutorTest {

	/**
	 * Dropped after each test, so every test creates it again.
	 */
	private static final String DATABASE = "rdftest_fqe";

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/** Settings of the examples file, with one timed execution. */
	static Properties settings(String file) throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(file)) {
			props.load(reader);
		}
		// A single execution keeps the printed count to one timed run.
		props.setProperty("query.executions", "1");
		return props;
	}

	/** Settings of the examples file pointed at the test database. */
	private static Properties testSettings(String file) throws Exception {
		Properties props = settings(file);
		props.setProperty("database.name", DATABASE);
		return props;
	}

	/** The first "Results count" that the executor prints. */
	static int resultsCount(RdfQueryExecutor executor) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured in memory and System.out restored in finally, even when start throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			executor.start();
		} finally {
			System.setOut(stdout);
		}
		Matcher matcher = Pattern.compile("Results count: (\\d+)").matcher(out.toString("UTF-8"));
		// The printed text must contain a count; with no match, group throws
		// IllegalStateException.
		matcher.find();
		return Integer.parseInt(matcher.group(1));
	}

	/**
	 * advisors_teaching asks for courses, a class that no triple names: its 8 answers come from the
	 * range of teaches, whether reformulated, fragmented (without decoding) or read from the
	 * saturated table of examples/saturation.sql.
	 */
	@Test
	public void executorsAgreeOnTheExampleData() throws Exception {
		Properties props = ExampleDatabase.createEncoded(DATABASE);
		new fr.inria.oak.rdfsencoder.RDFSEncoder(new fr.inria.oak.rdfsencoder.Config(props))
				.start(new Schema(new FileReader("examples/schema.rdf")));
		// Split the same way as examples/triples.sql in ExampleDatabase.create.
		String script = new String(Files.readAllBytes(Paths.get("examples/saturation.sql")), StandardCharsets.UTF_8);
		try (Connection conn = ExampleDatabase.connect(DATABASE); Statement stmt = conn.createStatement()) {
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (!sql.trim().isEmpty()) {
					stmt.execute(sql);
				}
			}
		}

		Properties reformulation = testSettings("examples/rdfqe.properties");
		assertEquals(8, resultsCount(new ReformulationRdfQueryExecutor(new Config(reformulation), "advisors_teaching")));
		// Turned off for the fragmented run; the saturation run below reads fresh settings without
		// it.
		reformulation.setProperty("query.decode_results", "false");
		assertEquals(8, resultsCount(new FragmentedReformulationRdfQueryExecutor(new Config(reformulation),
				"advisors_teaching", new IntFragmentation(new IntFragment(0, 1), new IntFragment(2)))));
		assertEquals(8, resultsCount(new SaturationRdfQueryExecutor(
				new Config(testSettings("examples/rdfqe-saturation.properties")), "advisors_teaching")));
	}
}
