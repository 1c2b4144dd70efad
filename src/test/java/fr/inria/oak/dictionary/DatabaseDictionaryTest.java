/*
 * Tests dictionaries that map text values to integer keys: one backed by a PostgreSQL table, its
 * copy into Berkeley DB stores, storeIfNeeded, and a memory dictionary exported to a file. The
 * database is created once before the tests and dropped after them. Each test uses its own table
 * name, so tests do not clash in the shared database. Berkeley DB stores and exported files are
 * kept in a temporary folder per test.
 */
package fr.inria.oak.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.oak.db.BerkeleyDB;
import fr.inria.oak.db.PostgresDataSource;
import fr.inria.oak.utils.DictionaryUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
		// WITH (FORCE) ends any sessions still connected to the database, so the drop does not
		// fail because of them.
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
		admin("CREATE DATABASE " + DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws SQLException {
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
	}

	/**
	 * Connects to the postgres database rather than the test database, because PostgreSQL cannot
	 * drop the database a session is connected to.
	 */
	private static void admin(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}

	/** A dictionary table as the RDFEncoder makes it, holding two values. */
	private static DatabaseDictionary createDictionary(String table) throws Exception {
		try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
			// Keys come from a sequence through SERIAL; each put stores only the value and takes
			// the key the database assigns.
			stmt.execute("CREATE TABLE " + table + " (key SERIAL PRIMARY KEY, value TEXT NOT NULL)");
		}
		DatabaseDictionary dictionary = new DatabaseDictionary(
				DatabaseHandlerFactory.createDatabaseHandler(ds, table));
		dictionary.put("http://example.org/Person");
		// Holds a single quote and double quotes, so the checks below show that values are stored
		// and read back unchanged.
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
		// With only two entries in a new table, key + 100 is beyond any key assigned so far.
		assertFalse(dictionary.containsKey(key + 100));
	}

	@Test
	public void berkeleyDBCopyIsFoundByKeyAndByValue() throws Exception {
		DatabaseDictionary source = createDictionary("dictionary_copy");
		// Read from the source before the copy, so the assertions below show that the Berkeley DB
		// copy keeps the database's keys.
		int key = source.getKey("http://example.org/Person");
		BerkeleyDB forward = new BerkeleyDB(folder.getRoot(), "forward");
		BerkeleyDB reverse = new BerkeleyDB(folder.getRoot(), "reverse");
		try {
			// Two entries are copied: the two values that createDictionary stored in
			// dictionary_copy.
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

	/**
	 * storeIfNeeded adds only the missing value, then releases the handler's connection.
	 */
	@Test
	public void storeIfNeededAddsMissingValuesAndReleasesTheHandler() throws Exception {
		createDictionary("dictionary_store");
		DatabaseHandler handler = DatabaseHandlerFactory.createDatabaseHandler(ds, "dictionary_store");
		// Person is already in the table, so only Course is returned as a newly stored value.
		assertEquals(Collections.singleton("http://example.org/Course"), DictionaryUtils.storeIfNeeded(
				handler, Arrays.asList("http://example.org/Person", "http://example.org/Course")));
		// The handler passed in is closed by storeIfNeeded, so the caller must not use it
		// afterwards.
		assertTrue(handler.isClosed());
	}

	/**
	 * A value holding the delimiter "|", or an empty one, reads back from an exported file as it
	 * was.
	 */
	@Test
	public void exportedMemoryDictionaryReadsBackTheSame() throws Exception {
		Map<Integer, String> forward = new HashMap<Integer, String>();
		Map<String, Integer> reverse = new HashMap<String, Integer>();
		// The value holds "|", so reading the file back must not split it at that character.
		forward.put(1, "\"a|b\"");
		reverse.put("\"a|b\"", 1);
		// An empty value must also read back as itself and keep its key.
		forward.put(2, "");
		reverse.put("", 2);
		File file = folder.newFile();
		// Exports to the file, then builds a second dictionary from that file, so both lookup
		// directions are checked after the round trip.
		new MemoryDictionary(forward, reverse).export(file.getPath());
		MemoryDictionary dictionary = new MemoryDictionary(file.getPath());
		assertEquals("\"a|b\"", dictionary.getValue(1));
		assertEquals(Integer.valueOf(1), dictionary.getKey("\"a|b\""));
		assertEquals("", dictionary.getValue(2));
		assertEquals(Integer.valueOf(2), dictionary.getKey(""));
	}
}
