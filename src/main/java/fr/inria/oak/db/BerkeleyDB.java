package fr.inria.oak.db;

import com.sleepycat.bind.ByteArrayBinding;
import com.sleepycat.collections.StoredMap;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * A key/value store in a Berkeley DB JE environment directory, created if absent.
 */
public class BerkeleyDB {

	private final Environment environment;
	private final Database database;

	/**
	 * Opens (or creates) the store databaseName in the environment directory environmentHome,
	 * which is created if needed.
	 */
	public BerkeleyDB(File environmentHome, String databaseName) {
		// JE needs the home directory to exist. mkdirs does nothing when it already does.
		environmentHome.mkdirs();
		EnvironmentConfig environmentConfig = new EnvironmentConfig();
		environmentConfig.setAllowCreate(true);
		environment = new Environment(environmentHome, environmentConfig);
		DatabaseConfig databaseConfig = new DatabaseConfig();
		databaseConfig.setAllowCreate(true);
		// A null transaction: no explicit transaction is used here, nor by any read or write
		// below.
		database = environment.openDatabase(null, databaseName, databaseConfig);
	}

	/**
	 * Reads the value stored under key into value.
	 *
	 * @return OperationStatus.SUCCESS if the key was found, NOTFOUND otherwise
	 */
	public OperationStatus get(DatabaseEntry key, DatabaseEntry value) {
		return database.get(null, key, value, LockMode.DEFAULT);
	}

	/**
	 * Stores value under key, replacing any earlier value.
	 */
	public OperationStatus put(DatabaseEntry key, DatabaseEntry value) {
		return database.put(null, key, value);
	}

	/**
	 * A live view of the stored entries, as raw bytes.
	 */
	public Set<Map.Entry<byte[], byte[]>> entries() {
		// writeAllowed is false, so the view is read-only and changing it throws
		// UnsupportedOperationException. It reads the database directly, so it is unusable after
		// close.
		return new StoredMap<byte[], byte[]>(database, new ByteArrayBinding(), new ByteArrayBinding(), false)
				.entrySet();
	}

	/**
	 * Closes the store and its environment.
	 */
	public void close() {
		// The database must be closed before its environment.
		database.close();
		environment.close();
	}
}
