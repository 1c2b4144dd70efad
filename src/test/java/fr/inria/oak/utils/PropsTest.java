/*
 * Checks Props, which reads settings from one or more Properties objects. Getters without a
 * default throw UndefinedPropertyException naming the missing key. Getters with a default return
 * it only when no source has the key.
 */
package fr.inria.oak.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class PropsTest {

	@Test
	public void missingMandatoryKeyIsReportedByName() {
		Props props = new Props(new Properties());
		try {
			props.getString("input.rdfs");
			fail("a missing mandatory key must throw");
		} catch (UndefinedPropertyException e) {
			// The exact message text is fixed here.
			assertEquals("Missing required property 'input.rdfs'.", e.getMessage());
		}
		try {
			props.getFloat("fragmentation_algorithm.io_constant");
			fail("a missing mandatory key must throw");
		} catch (UndefinedPropertyException e) {
			assertTrue(e.getMessage().contains("fragmentation_algorithm.io_constant"));
		}
	}

	@Test
	public void defaultsApplyOnlyToAbsentKeys() {
		Properties first = new Properties();
		// The padded value is still expected to parse to 7, so integer values are read after
		// trimming.
		first.setProperty("query.executions", " 7 ");
		first.setProperty("print_reformulations_flag", "true");
		Properties second = new Properties();
		// Also set in the first source, whose value wins: the result below is 7, not 9.
		second.setProperty("query.executions", "9");
		second.setProperty("database.dictionary_table_name", "dict");
		Props props = new Props(first, second);

		assertEquals(7, props.getInt("query.executions", 3));
		assertEquals(100000, props.getInt("query.fetch_size", 100000));
		assertTrue(props.getBoolean("print_reformulations_flag", false));
		assertFalse(props.getBoolean("query.decode_results", false));
		// A key present only in the second source is still found.
		assertEquals("dict", props.getString("database.dictionary_table_name", "dictionary"));
		// A null default is returned as given.
		assertEquals(null, props.getString("input.directory", null));
	}
}
