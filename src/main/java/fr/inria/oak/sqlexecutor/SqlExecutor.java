/*
 * Runs named SQL statements against a database and reports their timings. main parses the command
 * line, loads the properties file, reads a JSON map of statement names to SQL, builds a Config
 * from the properties and then a SqlExecutor, whose constructor opens the shared DatabaseHandler
 * from that Config's database settings. start then sends each statement either to the SELECT path,
 * which times it and counts its rows, or to the manipulation path, which only times it. Both paths
 * run a statement as many times as config.getQueryExecutions() says and print each time and the
 * average.
 */
package fr.inria.oak.sqlexecutor;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.utils.Runner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * SQLE entry-point class. 
 * 
 *
 */
public class SqlExecutor extends Runner {
    
	private static final String PROGRAM_NAME = "java -jar sqle.jar";
	         
	/**
	 * Used by getQueries to decode the whole statements file.
	 */
	private static final Charset CHARSET = Charsets.UTF_8;
	
	private final Config config;
	
	/**
	 * Created once in the constructor and reused for every statement, so the constructor must
	 * finish before start is called.
	 */
	private final DatabaseHandler dbHandler;
	
    public static void main(String[] args) {
    	final Parameters settings = parseCommendLine(
    			PROGRAM_NAME, new Parameters(), args );

    	// When help is requested, usage is displayed and exit() is called before the properties
    	// file is opened.
    	if ( settings.isHelp() ) {
    		displayUsage();
    		exit();
    	}
    	
    	final Properties properties = new Properties();
    	// The reader is closed by try-with-resources, and FileNotFoundException must be caught
    	// before IOException because it is a subclass.
    	try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
    		properties.load(reader);
    	} catch (final FileNotFoundException e) {
    		log.error("The properties file cannot be found.");
    		handleException(e);
    	} catch (final IOException e) {
    		log.error("Cannot parse the properties file.");
    		handleException(e);
    	}
    	
    	// Stays null when getQueries throws.
    	Map<String, String> queries = null;
    	try {
			queries = getQueries(settings.getQueriesInputFile());
		} catch (final IOException e) {
			log.error("Cannot parse the queries file.");
    		handleException(e);
		}
    	
    	log.debug("Execution parameters:");
    	log.debug("\tDatabase engine: " + properties.getProperty("database.engine"));
    	log.debug("\tDatabase host: " + properties.getProperty("database.host"));
    	log.debug("\tDatabase port: " + properties.getProperty("database.port"));
    	log.debug("\tDatabase name: " + properties.getProperty("database.name"));
    	log.debug("\tDatabase user: " + properties.getProperty("database.user"));
    	// The password property is deliberately never read here, so it cannot reach the log.
    	log.debug("\tDatabase password: ********");
    	// These lines log the raw property strings, not Config's parsed values, so a missing key
    	// logs "null" even though Config then falls back to its default, for example 3 executions.
    	log.debug("\tQuery executions (does not include the cache warm-up): " + 
    			properties.getProperty(Config.QUERY_EXECUTIONS_PROPERTY_NAME));
    	log.debug("\tWarm-up cache flag: " + properties.getProperty(Config.QUERY_WARM_UP_CACHE));
    	log.debug("\tQuery fetch size: " + properties.getProperty(Config.QUERY_FETCH_SIZE_PROPERTY_NAME));
    	log.debug("\tQuery fetch attributes flag: " + properties.getProperty(Config.QUERY_FETCH_ATTRIBUTES_FLAG_PROPERTY_NAME));
        SqlExecutor sqle = new SqlExecutor(new Config(properties));
        sqle.start(queries);
    }
    
    public SqlExecutor(Config config) {
    	this.config = config;
    	this.dbHandler = createDatabaseHandler();    	
    }
    
    /**
     * queries must be non-null; each entry's key is only printed, and its value decides the path.
     */
    public void start(Map<String, String> queries) {
    	for (Map.Entry<String, String> entry : queries.entrySet()) {
    	    String queryName = entry.getKey();
    	    String querySql = entry.getValue();
    	    System.out.println("Statement:");
    		System.out.println("\t (" + queryName + ")" + querySql);
    		if (isSelectStatement(querySql)) {
    			processSelectStatement(querySql);
    		} else {
    			processManipulationStatement(querySql);
    		}
    	}
    }
    
    /**
     * Only the first six characters are compared, case-insensitively: "select * from t" takes the
     * SELECT path, while " SELECT ..." with a leading space or "WITH ..." takes the manipulation
     * path; the length check keeps substring from failing on strings shorter than six characters.
     */
    private boolean isSelectStatement(String sqlQuery) {
    	return sqlQuery.length() >= 6 && sqlQuery.substring(0, 6).toUpperCase().equals("SELECT");
    }
    
    /**
     * The untimed counting run acts as the cache warm-up when the flag is true and so runs before
     * the timed runs; when the flag is false it runs after them, so it cannot affect the measured
     * times.
     */
    private void processSelectStatement(String querySql) {
    	int numberOfResults = 0;
    	// TODO: reformat this method, I think this initialization could be avoided.
		long[] queryExecutionTimesInMilliseconds = null;
		if (config.getQueryWarmUpCacheFlag()) {
			try {
				numberOfResults = dbHandler.getStatementResultsCount(querySql, 
						config.getQueryFetchSize());
			} catch (SQLException e) {
				handleException(e);
			}
		}
		try {
			queryExecutionTimesInMilliseconds = getQueryExecutionTimesInMilliseconds(querySql);
		} catch (SQLException e) {
			handleException(e);
		}
		if (!config.getQueryWarmUpCacheFlag()) {
			try {
				numberOfResults = dbHandler.getStatementResultsCount(querySql, 
						config.getQueryFetchSize());
			} catch (SQLException e) {
				handleException(e);
			}	
		}		
		System.out.println("Results count: " + numberOfResults);
		// For timings of 12, 10 and 11 ms this prints [12, 10, 11], and the next line prints an
		// average of 11.0.
		System.out.println("Execution times (ms)" + 
				Arrays.toString(queryExecutionTimesInMilliseconds));
		System.out.println("Average execution time (ms)" + 
				getQueryExecutionAverageTimeInMilliseconds(queryExecutionTimesInMilliseconds) 
				+ "\n");
    }
    
    /**
     * No row count and no warm-up here; the handler is called once per configured execution with
     * the same statement.
     */
    private void processManipulationStatement(String querySql) {
    	long[] queryExecutionTimesInMilliseconds = null;
		try {
			queryExecutionTimesInMilliseconds = getManipulationStatementExecutionTimesInMilliseconds(querySql);
		} catch (SQLException e) {
			handleException(e);
		} 
		System.out.println("Execution times (ms)" + 
				Arrays.toString(queryExecutionTimesInMilliseconds));
		System.out.println("Average execution time (ms)" + 
				getQueryExecutionAverageTimeInMilliseconds(queryExecutionTimesInMilliseconds) 
				+ "\n");
    }
    
    private long[] getManipulationStatementExecutionTimesInMilliseconds(final String sqlQuery) 
    		throws SQLException {
    	// The array length equals the configured number of executions, and each slot holds one
    	// run's time.
    	final long[] manipulationStatementTimesInMilliseconds = new long[config.getQueryExecutions()];
    	for (int i = 0; i < config.getQueryExecutions(); i++) {
    		manipulationStatementTimesInMilliseconds[i] = dbHandler.
    				getManipulationStatementExecutionTimeInMilliseconds(sqlQuery);
    	}
    	return manipulationStatementTimesInMilliseconds;
    }
    
    private long[] getQueryExecutionTimesInMilliseconds(final String sqlQuery) throws SQLException {
		final long[] queryExecutionTimesInMilliseconds = 
				new long[config.getQueryExecutions()];
		for (int i = 0; i < config.getQueryExecutions(); i++) {
			// Each timed run passes the fetch size and the flag that says whether every attribute
			// of each fetched row is read.
			queryExecutionTimesInMilliseconds[i] = dbHandler
					.getStatementExecutionTimeInMilliseconds(sqlQuery, 
							config.getQueryFetchSize(), config.getQueryFetchAttributesFlag());
		}
		// TODO: Organization on the code (still temporary): measure time only in this method, 
		// since it is for sure that all methods are executed for timed query executions, other 
		// operations being used to support this method.
		return queryExecutionTimesInMilliseconds;
    }

    /**
     * The sum is kept as a long and divided as a double so that the fraction survives: 1 and 2 ms
     * average to 1.5, not 1. An empty array gives 0/0.0, which is NaN.
     */
    private final double getQueryExecutionAverageTimeInMilliseconds(final long[] queryExecutionTimesInMilliseconds) {
		long sumOfExecutionTimesInMilliseconds = 0;
		for (final long executionTimeInMilliseconds : queryExecutionTimesInMilliseconds) {
			sumOfExecutionTimesInMilliseconds += executionTimeInMilliseconds;
		}
		return sumOfExecutionTimesInMilliseconds / (double) queryExecutionTimesInMilliseconds.length;
	}

    /**
     * Gets the SQL statements to be executed.
     * 
     * @param inputFile the input file.
     * @return a map containing the SQL statements with their names as key. 
     * @throws IOException
     */
	private static Map<String, String> getQueries(final String inputFile) 
			throws IOException {
		// The whole file must be a single JSON object whose keys are statement names and whose
		// values are SQL strings, for example {"q1": "SELECT ..."}.
		final Gson gson = new Gson();
		final String json = Files.toString(new File(inputFile), CHARSET);
		// The anonymous TypeToken subclass keeps the generic Map<String, String> type, which Gson
		// needs to build a typed map.
		final Type type = new TypeToken<Map<String, String>>() {}.getType();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Builds the DataSource from the inherited database settings, then lets the factory choose a
	 * handler for it; null is returned only when a failure was passed to handleException and
	 * handleException returned.
	 */
	private DatabaseHandler createDatabaseHandler() {
		DataSource dataSource = null;
		try {
			dataSource = DataSourceFactory.createDataSource(config.getDatabaseEngine(), 
					config.getDatabaseHost(), config.getDatabasePort(), config.getDatabaseName(), 
					config.getDatabaseUser(), config.getDatabasePassword());
		} catch (final UnsupportedDatabaseEngineException e) {
			handleException(e);
		}
		try {
			return DatabaseHandlerFactory.createDatabaseHandler(dataSource);
		} catch (final SQLException e) {
			handleException(e);
		} catch (final UnsupportedDatabaseEngineException e) {
			handleException(e);
		}
		return null;
	}
}
