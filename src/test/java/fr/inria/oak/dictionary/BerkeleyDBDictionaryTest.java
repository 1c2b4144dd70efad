/*
 * Encodes the example data into a new PostgreSQL database and copies its dictionary table into two
 * Berkeley DB stores, one for each lookup direction. It then checks that the copy gives the same
 * keys and values as the database dictionary. The database is dropped after each test, and the
 * stores live in a temporary folder.
 */
package fr.inria.oak.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fr.inria.oak.db.BerkeleyDB;
import fr.inria.oak.db.PostgresDataSource;
import fr.inria.oak.rdfencoder.Config;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.rdfencoder.RDFEncoder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class BerkeleyDBDictionaryTest {

	private static final String DATABASE = "rdftest_load_berkeley";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * The example dictionary copied into Berkeley DB answers both ways, as the database does.
	 */
	@Test
	public void loadedDictionaryFindsKeysAndValues() throws Exception {
		new RDFEncoder(new Config(ExampleDatabase.create(DATABASE))).start();
		DatabaseHandler handler = DatabaseHandlerFactory.createDatabaseHandler(
				new PostgresDataSource("127.0.0.1", 5432, DATABASE, "postgres", ""), "dictionary");
		BerkeleyDB forward = new BerkeleyDB(folder.getRoot(), "dictionary");
		BerkeleyDB reverse = new BerkeleyDB(folder.newFolder(), "reverse");
		try {
			// load returns the number of entries copied; 28 is also the size the copied dictionary
			// reports at the end.
			assertEquals(28, BerkeleyDBDictionaryLoader.load(handler, 100, forward, reverse));
			Dictionary dictionary = new BerkeleyDBDictionary(forward, reverse);
			// The key is read straight from the database table, so the next line checks that the
			// copy kept the database's key for the same value.
			int key = new DatabaseDictionary(handler).getKey("http://example.org/alice");
			assertEquals(key, (int) dictionary.getKey("http://example.org/alice"));
			assertEquals("\"Alice\"", dictionary.getValue(dictionary.getKey("\"Alice\"")));
			assertFalse(dictionary.containsValue("http://example.org/Person"));
			assertEquals(28, dictionary.size());
		} finally {
			forward.close();
			reverse.close();
			handler.close();
		}
	}
}
