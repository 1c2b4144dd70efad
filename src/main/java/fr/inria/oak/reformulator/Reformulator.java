/*
 * Command-line entry point: it loads the properties file named on the command line and builds a
 * Config from it. It then reformulates one named query from the queries file against the RDFS
 * schema file. Constants from the schema and the query are encoded through a dictionary backed by
 * a database table before a ConcurrentReasoner runs. The query, the elapsed time, the number of
 * reformulations and, if the flag is set, the reformulations themselves are printed to standard
 * output.
 */
package fr.inria.oak.reformulator;

import com.google.common.io.Closeables;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandler;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ConcurrentReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.utils.ConfigurationException;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.DictionaryUtils;
import fr.inria.oak.utils.NamedConjunctiveQuery;
import fr.inria.oak.utils.Runner;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class Reformulator extends Runner {
	private static final String PROGRAM_NAME = "java -jar reformulator.jar";
	private static final Logger log = Logger.getLogger(Reformulator.class);
	
	private final Config config;
	
	public static void main(String[] args){
		Parameters settings = parseCommendLine(PROGRAM_NAME, new Parameters(), args);
		
		// With the help option, usage is printed and the program stops before any file is read.
		if (settings.isHelp()){
			displayUsage();
			exit();
		}
		Properties properties = new Properties();
		// try-with-resources closes the reader; a missing file and an unreadable one are logged
		// with different messages before handleException.
		try (FileReader propertiesInput = new FileReader(settings.getPropertiesFileName())) {
			properties.load(propertiesInput);
		} catch (FileNotFoundException e) {
			log.error("The properties file cannot be found.");
			handleException(e);
		} catch (IOException e) {
			log.error("Cannot parse the properties file.");
			handleException(e);
		}
		
		// handleException ends the program, so reformulator is set when reformulate is called.
		Reformulator reformulator = null;
		try {
			reformulator = new Reformulator(new Config(properties));
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		} catch (ConfigurationException e) {
			handleException(e);
		}
		try {
			// The thread count becomes the size of each pool that the concurrent reasoner creates.
			reformulator.reformulate(settings.getQueryName(), settings.getThreads());
		} catch (FileNotFoundException e) {
			handleException(e);
		} catch (IllegalArgumentException e) {
			handleException(e);
		} catch (ParseException e) {
			handleException(e);
		} catch (SchemaException e) {
			handleException(e);
		} catch (SQLException e) {
			handleException(e);
		} catch (DictionaryException e) {
			handleException(e);
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		} catch (InexistentValueException e) {
			handleException(e);
		} catch (ReasonerException e) {
			handleException(e);
		}
	}
	
	public Reformulator(Config config) {
		this.config = config;
	}
	
	void reformulate(String queryName, int threads) throws FileNotFoundException, IllegalArgumentException, ParseException, SchemaException, SQLException, DictionaryException, UnsupportedDatabaseEngineException, InexistentValueException, ReasonerException {
		// Finds the query with this name in the configured queries file.
		NamedConjunctiveQuery namedQuery = ConjunctiveQueryUtils.getQuery(config.getQueriesFile(), queryName);
		
		// The reader is closed quietly in the finally block even when parsing the schema fails,
		// and the failure still propagates.
		FileReader rdfsInput = new FileReader(config.getRdfsFile());
		Schema schema;
		try {
			schema = new Schema(rdfsInput);
		} finally {
			Closeables.closeQuietly(rdfsInput);
		}
		
		// rdf:type is added explicitly because its dictionary key is looked up below for the
		// reasoner, even when neither the schema nor the query mentions it.
		Set<String> constants = SchemaUtils.getConstants(schema);
		constants.addAll(ConjunctiveQueryUtils.getConstants(namedQuery.query));
		constants.add(URI.RDF_TYPE);
		
		// Missing constants are written to the dictionary table first, so that the in-memory
		// dictionary built next finds a key for every constant; each step gets its own handler.
		Set<String> stored = DictionaryUtils.storeIfNeeded(createDictionaryDatabaseHandler(), constants);
		if (stored.size() > 0) {
			log.info(Integer.toString(stored.size()) + " (missing) constants had been added to the database dictionary table.");
		}
		Dictionary dictionary = DictionaryUtils.createMemoryDictionary(createDictionaryDatabaseHandler(), config.getDictionaryFetchSize(), constants);
		
		// The query and the schema are both encoded with the same dictionary, so that their
		// constants map to the same keys that the reasoner compares.
		ConjunctiveQuery query = ConjunctiveQueryUtils.encode(namedQuery.query, dictionary);
		Reasoner reasoner = new ConcurrentReasoner(threads, SchemaUtils.encode(schema, dictionary), dictionary.getKey(URI.RDF_TYPE).toString());
		// The timing covers only the reasoning itself, not parsing, dictionary loading or
		// encoding.
		long start = System.currentTimeMillis();
		UnionOfConjunctiveQueries reformulation = reasoner.reformulate(query);
		long executionTimeInMilliseconds = System.currentTimeMillis() - start;
		
		System.out.println("Query:" + namedQuery.query.toString());
		System.out.println("Execution time (ms):" + executionTimeInMilliseconds);
		System.out.println("Number of reformulations:" + reformulation.size());
		if (config.getPrintReformulationsFlag()) {
			System.out.println("Reformulation: " + reformulation.toString());
		}
	}
	
	/**
	 * Each call creates a new handler for the configured table.
	 */
	private DatabaseHandler createDictionaryDatabaseHandler() throws UnsupportedDatabaseEngineException, SQLException {
		return DatabaseHandlerFactory.createDatabaseHandler(config.getDataSource(), config.getDictionaryTableName());
	}
}
