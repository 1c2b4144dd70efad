package fr.inria.oak.rdfsencoder;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.rdfencoder.RDFEncoder;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.FileReader;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class RDFSEncoderTest {

	private static final String DATABASE = "rdftest_load_rdfs";

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * No example triple names the classes Person and Course: only they are added, once.
	 */
	@Test
	public void addsOnlyTheMissingSchemaConstants() throws Exception {
		Properties props = ExampleDatabase.create(DATABASE);
		// The plain encoder fills the dictionary first, so the schema encoder only has to add
		// constants the data lacks.
		new RDFEncoder(new fr.inria.oak.rdfencoder.Config(props)).start();
		// The schema encoder runs twice on the same database, and the second run must leave the
		// count at 30, so adding constants is idempotent.
		for (int run = 0; run < 2; run++) {
			new RDFSEncoder(new Config(props)).start(new Schema(new FileReader("examples/schema.rdf")));
			assertEquals(30, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM dictionary"));
		}
		assertEquals(2, ExampleDatabase.queryInt(DATABASE, "SELECT COUNT(*) FROM dictionary WHERE value IN (?, ?)",
				"http://example.org/Person", "http://example.org/Course"));
	}
}
