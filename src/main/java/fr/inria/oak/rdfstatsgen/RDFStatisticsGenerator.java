/*
 * Command-line entry point that builds RDF statistics tables inside an existing database. main
 * parses arguments, loads a properties file, logs the settings and passes a Config to start. start
 * opens one connection, obtains the engine-specific handler, and then drops, creates and populates
 * tables according to three independent flags. Dropping comes first, then plain statistics, then
 * encoded statistics, and the connection is closed in a finally block. Failures at each step go to
 * handleException.
 */
package fr.inria.oak.rdfstatsgen;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.utils.DatabaseUtils;
import fr.inria.oak.utils.Parameters;
import fr.inria.oak.utils.Runner;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Creates statistics for the RDF triples stored in an existing database.
 * 
 */
public class RDFStatisticsGenerator extends Runner {

	/**
	 * The program name.
	 */
	private static final String PROGRAM_NAME = "java -jar rdfstatsgen.jar";

	/**
	 * Settings read from the properties file; start takes the engine, credentials, table names and
	 * flags from it.
	 */
	private final Config config;
	
	/**
	 * Runs the RDF statistics generator.
	 * @param args (@see parameters{@link Parameters} or run it with -h for help).
	 */
	public static void main(String[] args) {

		// Parse command line
		Parameters settings = parseCommendLine(PROGRAM_NAME, new Parameters(), args);

		// Display help message if asked
		if (settings.isHelp()) {
			displayUsage();
			exit();
		}

		// Load properties file
		Properties properties = new Properties();
		// try-with-resources closes the reader whether load succeeds or throws.
		try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
			properties.load(reader);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass, so a
			// missing file gets its own message.
			log.error("The properties file cannot be found.");
			handleException(e);
		} catch (IOException e) {
			log.error("Cannot parse the properties file.");
			handleException(e);
		}

		log.debug("Execution parameters:");
		log.debug("\tDatabase engine: "
				+ properties.getProperty("database.engine"));
		log.debug("\tDatabase host: " + properties.getProperty("database.host"));
		log.debug("\tDatabase port: " + properties.getProperty("database.port"));
		log.debug("\tDatabase name: " + properties.getProperty("database.name"));
		log.debug("\tDatabase user: " + properties.getProperty("database.user"));
		// Only asterisks are logged; the password value itself is never written.
		log.debug("\tDatabase password: ********");
		log.debug("\tDelete output and dictionary tables if exists: "
				+ properties.getProperty("database.drop_output_tables_flag"));
		log.debug("\tInput triples table name: "
				+ properties.getProperty("database.triples_table_name"));
		log.debug("\tInput encoded triples table name: "
				+ properties
						.getProperty("database.encoded_triples_table_name"));
		log.debug("\tStatistics table name suffix: "
				+ properties
						.getProperty("database.statistics_table_name_suffix"));

		// Config is built from the same Properties that were just logged.
		RDFStatisticsGenerator statistics = new RDFStatisticsGenerator(
				new Config(properties));
		statistics.start();

	}

	public RDFStatisticsGenerator(Config config) {
		this.config = config;
	}

	/**
	 * Drops, creates and populates the statistics tables as configured.
	 * 
	 */
	public void start() {
		// Connect to database
		DataSource dataSource = null;
		try {
			// The engine chosen here must match the one given to the handler factory below.
			dataSource = DataSourceFactory.createDataSource(
					config.getDatabaseEngine(), config.getDatabaseHost(),
					config.getDatabasePort(), config.getDatabaseName(),
					config.getDatabaseUser(), config.getDatabasePassword());
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		}

		// Get DB connection
		Connection conn = null;
		try {
			// This single connection is shared by every statement the handler runs.
			conn = dataSource.getConnection();
		} catch (SQLException e) {
			handleException(e);
		}

		// The finally block closes the connection even if a drop, create or populate step throws.
		try {
			// Get the database handler instance
			DatabaseHandler dbHandler = null;
			try {
				dbHandler = DatabaseHandlerFactory.createDatabaseHandler(
						config.getDatabaseEngine(), conn,
						config.getTriplesTableName(),
						config.getEncodedTriplesTableName(),
						config.getStatisticsTableNameSuffix());
			} catch (UnsupportedDatabaseEngineException e) {
				handleException(e);
			}

			// Dropping runs before creation because the base class CREATE TABLE statements have no
			// IF NOT EXISTS and would fail on tables left by an earlier run.
			if (config.getDropOutputTablesFlag()) {
				deleteStatisticsTables(dbHandler);
			}

			if (config.getCreateStatisticsTablesFlag()) {
				createStatistics(dbHandler);
			}

			// Encoded statistics read the encoded triples table, so this flag can be set without
			// the plain one.
			if (config.getCreateEncodedStatisticsTablesFlag()) {
				createEncodedStatistics(dbHandler);
			}

			log.debug("RDF statistics OK.");
		} finally {
			DatabaseUtils.tryClose(conn);
		}
		
	}

	/**
	 * Creation must precede population, since the INSERT statements target the tables created
	 * here.
	 */
	private static void createStatistics(DatabaseHandler dbHandler) {
		
		log.debug("\tCreating statistics table...");
		try {
			dbHandler.createStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tStatistics tables created OK.");
		
		log.debug("\tPopulating statistics tables...");
		try {
			dbHandler.populateStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tStatistics table populated OK.");
		
	}
	
	/**
	 * The INSERT column lists in populateEncodedStatisticsTables match the columns created by
	 * createEncodedStatisticsTables.
	 */
	private static void createEncodedStatistics(DatabaseHandler dbHandler) {
		
		log.debug("\tCreating encoded statistics table...");
		try {
			dbHandler.createEncodedStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tEncoded statistics tables created OK.");
		
		log.debug("\tPopulating encoded statistics tables...");
		try {
			dbHandler.populateEncodedStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tEncoded statistics tables populated OK.");
		
	}

	/**
	 * Both table sets are dropped whatever creation flags are set; the shown handlers use IF
	 * EXISTS, so absent tables do not raise errors.
	 */
	private static void deleteStatisticsTables(DatabaseHandler dbHandler) {
		
		log.debug("\tDeleting statistics tables...");
		try {
			dbHandler.dropStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tStatistics tables deleted OK.");
		
		log.debug("\tDeleting encoded statistics tables...");
		try {
			dbHandler.dropEncodedStatisticsTables();
		} catch (SQLException e) {
			handleException(e);
		}
		log.debug("\tEncoded statistics tables deleted OK.");
		
	}

}
