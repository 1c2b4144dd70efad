package fr.inria.oak.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.oak.db.BerkeleyDB;
import fr.inria.oak.db.PostgresDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database rdftest_db.
 */
public class DatabaseDictionaryTest {

	private static final String DATABASE = "rdftest_db";

	private static final PostgresDataSource ds = new PostgresDataSource("127.0.0.1", 5432, DATABASE, "postgres", "");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() throws SQLException {
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
		admin("CREATE DATABASE " + DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws SQLException {
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
	}

	private static void admin(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}

	/** A dictionary table as the RDFEncoder makes it, holding two values. */
	private static DatabaseDictionary createDictionary(String table) throws Exception {
		try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE " + table + " (key SERIAL PRIMARY KEY, value TEXT NOT NULL)");
		}
		DatabaseDictionary dictionary = new DatabaseDictionary(
				DatabaseHandlerFactory.createDatabaseHandler(ds, table));
		dictionary.put("http://example.org/Person");
		dictionary.put("Alice's \"name\"");
		return dictionary;
	}

	@Test
	public void storedValuesAreFoundByKeyAndByValue() throws Exception {
		DatabaseDictionary dictionary = createDictionary("dictionary");

		assertEquals(2, dictionary.size());
		int key = dictionary.getKey("Alice's \"name\"");
		assertEquals("Alice's \"name\"", dictionary.getValue(key));
		assertTrue(dictionary.containsValue("http://example.org/Person"));
		assertFalse(dictionary.containsValue("http://example.org/Course"));
		assertFalse(dictionary.containsKey(key + 100));
	}

	@Test
	public void berkeleyDBCopyIsFoundByKeyAndByValue() throws Exception {
		DatabaseDictionary source = createDictionary("dictionary_copy");
		int key = source.getKey("http://example.org/Person");
		BerkeleyDB forward = new BerkeleyDB(folder.getRoot(), "forward");
		BerkeleyDB reverse = new BerkeleyDB(folder.getRoot(), "reverse");
		try {
			assertEquals(2, BerkeleyDBDictionaryLoader.load(
					DatabaseHandlerFactory.createDatabaseHandler(ds, "dictionary_copy"), 10, forward, reverse));
			Dictionary dictionary = new BerkeleyDBDictionary(forward, reverse);
			assertEquals(2, dictionary.size());
			assertEquals(Integer.valueOf(key), dictionary.getKey("http://example.org/Person"));
			assertEquals("http://example.org/Person", dictionary.getValue(key));
			assertFalse(dictionary.containsValue("http://example.org/Course"));
		} finally {
			forward.close();
			reverse.close();
		}
	}
}
