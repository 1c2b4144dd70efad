package fr.inria.oak.rdfencoder;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class RDFEncoderTest {

	private static final String DATABASE = "rdftest_load_encoder";

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * 32 triples over 28 distinct terms; a second run drops and rebuilds both tables.
	 */
	@Test
	public void encodesTheTriplesAndRunsAgain() throws Exception {
		Properties props = ExampleDatabase.create(DATABASE);
		// The counts stay the same on the second run because the encoder drops its output tables
		// and rebuilds them, adding no duplicates.
		for (int run = 0; run < 2; run++) {
			new RDFEncoder(new Config(props)).start();
			assertEquals(28, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM dictionary"));
			assertEquals(32, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM encoded_triples"));
		}
		// alice advisor carol, decoded back through the dictionary
		assertEquals(1, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM encoded_triples t"
				+ " JOIN dictionary s ON t.s = s.key JOIN dictionary p ON t.p = p.key JOIN dictionary o ON t.o = o.key"
				+ " WHERE s.value = ? AND p.value = ? AND o.value = ?",
				"http://example.org/alice", "http://example.org/advisor", "http://example.org/carol"));
	}

	/**
	 * Each start closes its connection, so two runs of one encoder leave none open on the database.
	 */
	@Test
	public void releasesItsConnectionAfterEachRun() throws Exception {
		// One encoder instance is started twice, so the check covers reuse.
		RDFEncoder encoder = new RDFEncoder(new Config(ExampleDatabase.create(DATABASE)));
		encoder.start();
		encoder.start();
		// Excludes this query's own session; any other session on the database was left open.
		assertEquals(0, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM pg_stat_activity"
				+ " WHERE datname = ? AND pid <> pg_backend_pid()", DATABASE));
	}
}
