/*
 * Encodes a relational triples table into a dictionary table and an encoded triples table, driven
 * by a properties file named on the command line. main loads and logs the settings, then hands
 * them to a configuration and calls start. start opens a data source and a connection, builds an
 * engine-specific handler over the three configured table names, and can drop the two output
 * tables first. It then builds the dictionary before the encoded triples, each as create,
 * populate, then index. The connection is closed in a finally block whether the steps succeed or
 * throw.
 */
package fr.inria.oak.rdfencoder;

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
 * <p>
 * This is the main class of the RDF Encoder. It can be used directly or
 * multiple times using multiple calls to its {@code start()} method.
 * </p>
 *
 */
public class RDFEncoder extends Runner {

    /**
     * Program name handed to the command-line parser together with the parameters object.
     */
    private static final String PROGRAM_NAME = "java -jar rdfencoder.jar";
    private final Config config;

    /**
     * Starts this instance with the given command-line parameters.
     * 
     * @param args
     *            the arguments of the command-line
     */
    public static void main(String[] args) {

        // Fills the shared Parameters object from args, including the help flag and the properties
        // file name read below.
        final Parameters arguments = parseCommendLine(PROGRAM_NAME, new Parameters(), args);

        // Help is checked before the properties file is opened, so asking for usage needs no valid
        // file.
        if (arguments.isHelp()) {
            displayUsage();
            exit();
        }

        final Properties properties = new Properties();

        // try-with-resources closes the reader after loading; a missing file and an unreadable one
        // are logged with different messages.
        try (FileReader reader = new FileReader(arguments.getPropertiesFileName())) {
            properties.load(reader);
        } catch (FileNotFoundException e) {
            log.error("The properties file cannot be found.");
            handleException(e);
        } catch (IOException e) {
            log.error("Cannot parse the properties file.");
            handleException(e);
        }

        log.debug("Execution parameters:");
        log.debug("\tDatabase engine: " + properties.getProperty("database.engine"));
        log.debug("\tDatabase host: " + properties.getProperty("database.host"));
        log.debug("\tDatabase port: " + properties.getProperty("database.port"));
        log.debug("\tDatabase name: " + properties.getProperty("database.name"));
        log.debug("\tDatabase user: " + properties.getProperty("database.user"));
        // The password is masked so it never reaches the debug log.
        log.debug("\tDatabase password: " + "********");
        log.debug("\tDelete output and dictionary tables if exists: "
                + properties.getProperty("database.drop_output_tables_flag"));
        log.debug("\tInput table name: " + properties.getProperty("database.triples_table_name"));
        log.debug("\tOutput table name: " + properties.getProperty("database.encoded_triples_table_name"));
        log.debug("\tDictionary table name: " + properties.getProperty("database.dictionary_table_name"));

        // Only the loaded properties are passed on; the debug lines above just echo the keys the
        // configuration is expected to read.
        RDFEncoder encoder = new RDFEncoder(new Config(properties));
        encoder.start();
    }

    /**
     * Creates a new RDF Encoder.
     * 
     * @param config
     *            the configuration which has to be used
     */
    public RDFEncoder(Config config) {
        this.config = config;
    }

    /**
     * Starts the operation of this RDF Encoder.
     */
    public void start() {
        // Declared outside the try because the assignment can throw and the value is used after
        // the block.
        DataSource dataSource = null;
        try {
            dataSource = DataSourceFactory.createDataSource(
                    this.config.getDatabaseEngine(),
                    this.config.getDatabaseHost(),
                    this.config.getDatabasePort(),
                    this.config.getDatabaseName(),
                    this.config.getDatabaseUser(),
                    this.config.getDatabasePassword());
        } catch (UnsupportedDatabaseEngineException e) {
            handleException(e);
        }

        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            handleException(e);
        }

        // The outer try covers handler creation and every table step, so the connection reaches
        // the finally block even when one of them throws.
        try {
            DatabaseHandler dbHandler = null;
            try {
                dbHandler = DatabaseHandlerFactory.createDatabaseHandler(
                        this.config.getDatabaseEngine(),
                        conn,
                        this.config.getTriplesTableName(),
                        this.config.getEncodedTriplesTableName(),
                        this.config.getDictionaryTableName());
            } catch (UnsupportedDatabaseEngineException e) {
                handleException(e);
            }

            // When the flag is set, the encoded triples table and the dictionary table are both
            // dropped before being created again.
            if (this.config.getDropOutputTablesFlag()) {
                deleteOutputAndDictionaryTables(dbHandler);
            }

            // The dictionary is created, filled and indexed before any encoded triple is written,
            // so it is complete by the time the encoded table is populated.
            createDictionary(dbHandler);

            createEncodedTriples(dbHandler);

            log.info("RDF encode OK.");
        } finally {
            // Runs on success and on any exception thrown inside the try.
            DatabaseUtils.tryClose(conn);
        }
    }

    /**
     * Creates the encoded triples table, fills it, then builds its indexes, in that order, so the
     * indexes are built over the filled table; each step's SQLException is passed to
     * handleException.
     */
    private static void createEncodedTriples(DatabaseHandler dbHandler) {
        log.debug("\tCreating encoded triples table...");
        try {
            dbHandler.createEncodedTriplesTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tEncoded triples table created OK.");

        log.debug("\tPopulating encoded triples table...");
        try {
            dbHandler.populateEncodedTriplesTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tEncoded triples table populated OK.");

        log.debug("\tCreating encoded triples indexes...");
        try {
            dbHandler.createEncodedTriplesIndexes();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tEncoded triples indexes created OK.");
    }

    /**
     * Creates the dictionary table, populates it and creates its indexes.
     */
    private static void createDictionary(DatabaseHandler dbHandler) {
        // Same create, populate, index order as the encoded triples, with each SQLException routed
        // to handleException.
        log.debug("\tCreating dictionary table...");
        try {
            dbHandler.createDictionaryTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tDictionary table created OK.");

        log.debug("\tPopulating dictionary table...");
        try {
            dbHandler.populateDictionaryTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tDictionary table populated OK.");

        log.debug("\tCreating dictionary indexes...");
        try {
            dbHandler.createDictionaryIndexes();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tDictionary indexes created OK.");
    }

    /**
     * Drops the encoded triples table first and the dictionary table second.
     */
    private static void deleteOutputAndDictionaryTables(DatabaseHandler dbHandler) {
        log.debug("\tDroping encoded triples table...");
        try {
            dbHandler.dropEncodedTriplesTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tEncoded triples table dropped OK.");

        log.debug("\tDroping dictionary table...");
        try {
            dbHandler.dropDictionaryTable();
        } catch (SQLException e) {
            handleException(e);
        }
        log.debug("\tDictionary table dropped OK.");
    }
}
