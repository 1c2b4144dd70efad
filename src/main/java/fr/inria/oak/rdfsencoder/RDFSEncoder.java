package fr.inria.oak.rdfsencoder;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.utils.DictionaryUtils;
import fr.inria.oak.utils.Runner;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

/**
 * RDFSEncoder is a program for encoding properties and 
 * classes given in RDF Schema into an existing
 * {@code IRI} to {@code int} relational dictionary table.
 * <p>
 * By using a configuration file given as argument, 
 * must define the following properties:
 * <li>{@code database.engine}: database engine for storing
 * the RDF Schema encoding dictionary. Supported values are 
 * those supported by {@link DataSourceFactory}.</li>
 * <li>{@code database.host}: database server host.</li>
 * <li>{@code database.port}: database server port.</li>
 * <li>{@code database.name}: database name.</li>
 * <li>{@code database.user}: database user name.</li>
 * <li>{@code database.password}: database user password.</li>
 * <li>{@code database.dictionary_table_name}: the dictionary 
 * table name.</li>
 */
public class RDFSEncoder extends Runner {

    private static final String PROGRAM_NAME = "java -jar rdfsencoder.jar";
    
    private final Config config;

    /**
     * The main method executing the RDFSEncoder program.
     *
     * @param args the arguments for the required program parameters
     */
    public static void main(String[] args) {

        Parameters settings = 
            parseCommendLine(PROGRAM_NAME, new Parameters(), args);

        // exit() is expected to end the program; otherwise parsing would go on with help-only
        // settings.
        if(settings.isHelp()) {
            displayUsage();
            exit();
        }

        Properties properties = new Properties();
        // A failed load is reported through handleException. Properties left unread would
        // otherwise reach the Config below.
        try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
            properties.load(reader);
        } catch(FileNotFoundException e) {
            log.error("The properties file cannot be found.");
            handleException(e);
        } catch(IOException e) {
            log.error("Cannot parse the properties file.");
            handleException(e);
        }
        
        // The schema starts as null and is assigned only when parsing succeeds.
        Schema schema = null;
        try (FileReader reader = new FileReader(settings.getRdfsFile())) {
            schema = new Schema(reader);
        } catch(FileNotFoundException e) {
            log.error("The schema file cannot be found.");
            handleException(e);
        } catch(SchemaException e) {
            log.error("Schema format error.");
            handleException(e);
        } catch(IOException e) {
            handleException(e);
        }
        
        log.debug("Execution parameters:");
        log.debug("\tDatabase engine: " + properties.getProperty("database.engine"));
        log.debug("\tDatabase host: " + properties.getProperty("database.host"));
        log.debug("\tDatabase port: " + properties.getProperty("database.port"));
        log.debug("\tDatabase name: " + properties.getProperty("database.name"));
        log.debug("\tDatabase user: " + properties.getProperty("database.user"));
        // The password is masked so that debug logs never contain it.
        log.debug("\tDatabase password: " + "********");
        log.debug("\tDictionary table name: " + properties.getProperty("database.dictionary_table_name"));
        log.debug("\tDictionary fetch size: " + properties.getProperty("dictionary.fetch_size"));

        RDFSEncoder encoder = new RDFSEncoder(new Config(properties));
        encoder.start(schema);
    }

    /**
     * Instantiates a new RDFSEncoder program by using 
     * a configuration file.
     *
     * @param config the configuration file
     */
    public RDFSEncoder(Config config) {
        this.config = config;
    }
    
    /**
     * Starts the encoding process.
     * <p>
     * The created {@link DataSource} is needed only
     * as a means for opening a database handler 
     * (connection) to relational database.
     * The triple table specified through the createDataSource 
     * method is not needed in this process.
     * <p>
     * The database handler is opened by the 
     * {@link DatabaseHandlerFactory} for subsequently executing 
     * the encoding process. 
     * @param schema the RDF Schema whose constants are encoded
     */    
    public void start(Schema schema) {
    	
    	DataSource dataSource = null;
        try {
                // The data source only opens a connection; it does not need the triple table.
                dataSource = DataSourceFactory.createDataSource(config.getDatabaseEngine(),
                                                                config.getDatabaseHost(),
                                                                config.getDatabasePort(),
                                                                config.getDatabaseName(),
                                                                config.getDatabaseUser(),
                                                                config.getDatabasePassword());
        } catch (UnsupportedDatabaseEngineException udbe) {
                handleException(udbe);
        }
        
        Set<String> constants = SchemaUtils.getConstants(schema);
        Set<String> stored = null;

        try {
        	// Only the constants not already in the dictionary are stored, and the returned set
        	// gives its size to the log below.
        	stored = DictionaryUtils.storeIfNeeded(DatabaseHandlerFactory.createDatabaseHandler(dataSource, 
                            													config.getDictionaryTableName()), constants);        	
        } catch (SQLException sqle) {
            log.error("Dictionary access error.");
            handleException(sqle);
        } catch (DictionaryException de) {
            log.error("Dictionary storage error.");
            handleException(de);
		} catch (UnsupportedDatabaseEngineException udbe) {
			log.error("Unsupported database engine.");			
			handleException(udbe);
		}
        
        log.info("RDFS encode OK (encoded constants: " + stored.size() + ").");
    }
}
