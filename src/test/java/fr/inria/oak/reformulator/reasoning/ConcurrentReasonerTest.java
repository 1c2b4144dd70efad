/*
 * Runs every test inherited from NaiveReasonerTest against a ConcurrentReasoner with eight
 * threads, which replaces the reasoner after the parent setup has run.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.FileNotFoundException;

import org.junit.Before;

public class ConcurrentReasonerTest extends NaiveReasonerTest {

	private final int threads = 8;

	@Override
	@Before
	public void setUp() throws FileNotFoundException, SchemaException,
			ParseException {
		super.setUp();
		// The parent setup runs first, so the schemas are in place before the concurrent reasoner
		// is built from them.
		reasoner = new ConcurrentReasoner(threads, getSchemas());
	}

}
