/*
 * Checks the statistics tables left in the database by ExampleDatabase.createEncoded: per-property
 * counts in plain and encoded form, and encoded subject statistics, with encoded property keys
 * turned back into text through the dictionary.
 */
package fr.inria.oak.rdfstatsgen;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.rdfencoder.ExampleDatabase;

import org.junit.After;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class RDFStatisticsGeneratorTest {

	private static final String DATABASE = "rdftest_load_stats";

	@After
	public void dropDatabase() throws Exception {
		// Runs after each test, so the next test's createEncoded starts from no database.
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * rdf:type has 7 triples, 7 subjects and 4 classes (GraduateStudent, Student, Professor,
	 * GraduateCourse).
	 */
	@Test
	public void buildsPlainAndEncodedStatistics() throws Exception {
		ExampleDatabase.createEncoded(DATABASE);
		String type = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
		assertEquals(7, ExampleDatabase.queryInt(DATABASE, "SELECT cnt FROM p_stats WHERE p = ?", type));
		assertEquals(6, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM p_stats"));
		assertEquals(9, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM encoded_s_stats"));
		// Packs cnt, dists and disto into one integer so one query checks all three: 7, 7 and 4
		// give 774, which reads back one way only while dists and disto stay below 10.
		assertEquals(7 * 100 + 7 * 10 + 4, ExampleDatabase.queryInt(DATABASE,
				"SELECT cnt * 100 + dists * 10 + disto FROM encoded_p_stats JOIN dictionary ON p = key WHERE value = ?",
				type));
	}
}
