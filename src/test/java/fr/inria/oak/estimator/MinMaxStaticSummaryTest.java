/*
 * Builds the example summary database once for the class and drops it after all tests. The test
 * encodes a query whose subject is the constant alice, asks the resulting summary for alice's
 * statistics on the subject position, and compares them with counts and dictionary keys taken from
 * the example data. Min and max are checked against the smallest and largest key of the expected
 * values, so they depend on how the dictionary numbered them.
 */
package fr.inria.oak.estimator;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.rdfencoder.ExampleDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class MinMaxStaticSummaryTest {

	private static final String DATABASE = "rdftest_load_summary";
	private static ExampleSummary example;

	@BeforeClass
	public static void createDatabase() throws Exception {
		example = new ExampleSummary(DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * alice is the subject of 6 triples over 5 properties and 6 objects.
	 */
	@Test
	public void subjectConstantReadsTheStatisticsOfItsSubject() throws Exception {
		MinMaxStaticSummary summary = example.summary(example.encode("q := <$P, $O> :- triple(<ex:alice>, $P, $O);"));
		ConstantOnTerm alice = new ConstantOnTerm(example.key("alice"), TripleTermEnum.SUBJECT);
		// Dropping the first and last characters of TYPE leaves a string with ":" in it, so keys()
		// looks it up as is rather than prefixing EX.
		List<Integer> properties = keys(ExampleSummary.TYPE.substring(1, ExampleSummary.TYPE.length() - 1),
				"advisor", "knows", "takesCourse", "name");
		// Six objects for six triples: takesCourse appears twice, with db501 and ai502, which is
		// why there are only five properties.
		List<Integer> objects = keys("GraduateStudent", "carol", "bob", "db501", "ai502", "\"Alice\"");

		// A delta of 0 makes each double comparison exact; 32 is the triple count of the whole
		// dataset, not just alice's.
		assertEquals(32, summary.getDatasetCardinality(), 0);
		assertEquals(6, summary.getCardinality(alice), 0);
		assertEquals(5, summary.getDistinctValues(TripleTermEnum.PROPERTY, alice), 0);
		assertEquals(Collections.min(properties), summary.getMin(TripleTermEnum.PROPERTY, alice), 0);
		assertEquals(Collections.max(properties), summary.getMax(TripleTermEnum.PROPERTY, alice), 0);
		assertEquals(6, summary.getDistinctValues(TripleTermEnum.OBJECT, alice), 0);
		assertEquals(Collections.min(objects), summary.getMin(TripleTermEnum.OBJECT, alice), 0);
		assertEquals(Collections.max(objects), summary.getMax(TripleTermEnum.OBJECT, alice), 0);
	}

	/**
	 * Dictionary keys of example names, full URIs and literals.
	 */
	private static List<Integer> keys(String... names) throws Exception {
		Integer[] keys = new Integer[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// A name with ":" or a leading quote is used unchanged, for example "\"Alice\""; any
			// other, such as "carol", becomes EX + "carol".
			keys[i] = example.dictionary.getKey(name.contains(":") || name.startsWith("\"") ? name : ExampleSummary.EX + name);
		}
		return Arrays.asList(keys);
	}
}
