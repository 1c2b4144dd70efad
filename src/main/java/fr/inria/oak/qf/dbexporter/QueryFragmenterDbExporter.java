/*
 * Command-line entry point that turns one named conjunctive query into a statistics workload and
 * writes two files. It loads the properties file into a Config, then reads the query from the
 * queries file and the RDFS schema. It makes sure every constant they use is in the database
 * dictionary, loads an in-memory dictionary, and encodes the schema and the query as keys. Each
 * atom of the encoded query is reformulated by a reasoner over the encoded schema, and all
 * reformulations together form the workload for a min-max summary. Each step needs the result of
 * the one before, and failures are logged and passed to handleException.
 */
package fr.inria.oak.qf.dbexporter;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.dictionary.MemoryDictionary;
import fr.inria.oak.estimator.MinMaxStaticSummary;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.qf.ReformulatorWrapper;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.NaiveReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.DictionaryUtils;
import fr.inria.oak.utils.NamedConjunctiveQuery;
import fr.inria.oak.utils.Runner;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class QueryFragmenterDbExporter extends Runner {
	
	private final static String PROGRAM_NAME = "java -jar qfexporter.jar";
	
	public static void main(String[] args) {
		Parameters settings = parseCommendLine(
			PROGRAM_NAME, 
			new Parameters(), 
			args);
		// Help is handled before the properties file is opened, so usage can be shown without any
		// configuration.
		if (settings.isHelp()) {
			displayUsage();
			exit();
		}
			
		Properties properties = new Properties();
		// Try-with-resources closes the reader whether loading succeeds or fails.
		try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
			properties.load(reader);
		} catch (FileNotFoundException e) {
			log.error("The properties file cannot be found.");
			handleException(e);
		} catch (IOException e) {
			log.error("Cannot parse the properties file.");
			handleException(e);
		}
		
		Config config = null;
		try {
			config = new Config(properties);
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		}
		
		NamedConjunctiveQuery namedQuery = null;
		try {
			// The query is chosen from the queries file by its -q name; an unknown name surfaces
			// as IllegalArgumentException.
			namedQuery = ConjunctiveQueryUtils.getQuery(
				config.getQueriesFile(), settings.getQueryName());
		} catch (FileNotFoundException e) {
			log.error("Queries file cannot be found.");
			handleException(e);
		} catch (IllegalArgumentException e) {
			log.error("Inexistent query.");
			handleException(e);
		} catch (ParseException e) {
			log.error("Queries format error.");
			handleException(e);
		}
		
		Schema schema = null;
		try (FileReader reader = new FileReader(config.getRdfsFile())) {
			schema = new Schema(reader);
		} catch (FileNotFoundException e) {
			log.error("The schema file cannot be found.");
			handleException(e);
		} catch (SchemaException e) {
			log.error("Schema format error.");
			handleException(e);
		} catch (IOException e) {
			handleException(e);
		}
		
		// Constants from both the schema and the query, and rdf:type for the reasoner, must have
		// dictionary keys before anything is encoded.
		Set<String> constants = 
			SchemaUtils.getConstants(schema);
		constants.addAll(
			ConjunctiveQueryUtils.getConstants(namedQuery.query));
		constants.add(URI.RDF_TYPE);
		Set<String> stored = null;
		try {
			stored = DictionaryUtils.storeIfNeeded(
				DatabaseHandlerFactory.createDatabaseHandler(
					config.getDataSource(), 
					config.getDictionaryTableName()), 
				constants);
		} catch (SQLException e) {
			log.error("Dictionary access error.");
			handleException(e);
		} catch (DictionaryException e) {
			log.error("Dictionary storage error.");
			handleException(e);
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		}
		// The returned set holds the constants this call added, so only newly stored values are
		// counted in the log.
		if (stored.size() > 0) {
			log.info(
				Integer.toString(stored.size()) +
				" (missing) constants had been added to the database dictionary table.");
		}

		Dictionary dictionary = null;
		try {
			// The same constant set is passed when loading the in-memory dictionary, so every key
			// looked up below, including rdf:type, is expected to be present.
			dictionary = DictionaryUtils.createMemoryDictionary(
				DatabaseHandlerFactory.createDatabaseHandler(
					config.getDataSource(), 
					config.getDictionaryTableName()), 
				config.getDictionaryFetchSize(), 
				constants);
		} catch (SQLException e) {
			log.error("Dictionary access error.");
			handleException(e);
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		}
				
		Reasoner reasoner = null;
		try {
			// The reasoner works only with keys: the schema is encoded through the dictionary and
			// rdf:type is given as the string form of its key. This puts the reasoner and the
			// encoded query in the same vocabulary.
			reasoner = new NaiveReasoner(
				SchemaUtils.encode(schema, dictionary), 
				dictionary.getKey(URI.RDF_TYPE).toString());
		} catch (DictionaryException e) {
			log.error("Dictionary storage error.");
			handleException(e);
		} catch (InexistentValueException e) {
			log.error("Dictionary <key, value> pair missing.");
			handleException(e);
		}		
			
		ReformulatorWrapper reformulator = new ReformulatorWrapper(reasoner);
		
		// Encode input query atoms
		Map<String, ConjunctiveQuery> atoms = null;
		try {
			// The whole query is encoded first and then split into its atoms, each keyed by a name
			// derived from the query name, so reformulation handles one atom at a time.
			atoms = ConjunctiveQueryUtils.getAtoms(
				namedQuery.name,
				ConjunctiveQueryUtils.encode(
					namedQuery.query, 
					dictionary));
		} catch (DictionaryException e) {
			handleException(e);
		} catch (InexistentValueException e) {
			handleException(e);
		}
		
		Collection<ConjunctiveQuery> workload = new ArrayList<>();
		// Reformulations of all atoms are pooled into one ArrayList, so a query produced for two
		// atoms appears twice.
		for (Map.Entry<String, ConjunctiveQuery> entry : atoms.entrySet()) {
			String name = entry.getKey();
			ConjunctiveQuery query = entry.getValue();
			UnionOfConjunctiveQueries reformulations = null;
			
			try {
				reformulations = reformulator.reformulate(name, query);
			} catch (ReasonerException e) {
				log.error("Reasoner error.");
				handleException(e);
			}
			
			for (ConjunctiveQuery q : reformulations.getConjunctiveQueries()) {
				workload.add(q);
			}
		}
		
		MinMaxSummary summary = null;
		try {
			// A fresh connection is taken from the data source for the summary. Its default
			// encoded triples table name is the same one the RDF encoder writes, and the workload
			// queries use dictionary keys rather than URIs.
			summary = new MinMaxStaticSummary(
				config.getDataSource().getConnection(), 
				config.getEncodedTriplesTableName(), 
				config.getStatisticsTableNamePrefix(), 
				config.getStatisticsTableNameSuffix(), workload);
		} catch (SQLException e) {
			handleException(e);
		}
		
		// The dictionary cast assumes the concrete type created above; export is called on the
		// implementation.
		try {
			// The summary goes to the -so path and the dictionary to the -do path, so the two
			// exported files share one key space.
			summary.export(settings.getSummaryOutputFile());
		} catch (IOException e) {
			handleException(e);
		}
		
		try {
			((MemoryDictionary) dictionary).export(settings.getDictionaryOutputFile());
		} catch (IOException e) {
			handleException(e);
		}
	}
}
