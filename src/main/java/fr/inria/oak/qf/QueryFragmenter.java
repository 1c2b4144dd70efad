/*
 * Runs one fragmentation experiment for a single named query and records its results. It parses
 * the command line, loads the properties file into a Config, and reads the query and the RDFS
 * schema. It builds a dictionary from a serialized file or from the database table, then uses it
 * to encode the schema for a ConcurrentReasoner and to encode the query. It builds the chosen
 * Algorithm over either a MinMaxSummary or database statistics tables, and installs the cost
 * function in the static AlgorithmCache before the run. Each step needs the ones before it. Every
 * failure logs a message and hands the exception to handleException from Runner.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.dictionary.MemoryDictionary;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ConcurrentReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.sqlt.QueryConversionException;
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

/**
 * An application which produces an Efficient Partial Reformulation fragmentation for a given query.
 * <p>
 * Additionally provides statistics for the test experiment results.
 * <p>
 * Statistics include: elapsed time for fragmentation calculation, number of explored fragmentations and cost of the recommended fragmentation.
 * 
 */
public class QueryFragmenter extends Runner {

	/**
	 * Program name handed to the command-line parser together with a fresh Parameters object.
	 */
	private static final String PROGRAM_NAME = "java -jar qf.jar";

	/**
	 * The entry point for the application.
	 * <p>
	 * {@link QueryFragmenter} facilitates calculating Efficient Partial Reformulation fragmentations for individual queries.
	 * <p>
	 * Analysis included: number of explored fragmentations, execution time,
	 * cost of recommended fragmentations, etc.
	 * 
	 * @param args The command line arguments, parsed into {@link Parameters}.
	 */
	public static void main(final String[] args) {
		// The help flag is checked before any file is opened, so usage can be shown without a
		// valid properties file.
		Parameters settings = parseCommendLine(PROGRAM_NAME, new Parameters(), args);
		if (settings.isHelp()) {
			displayUsage();
			exit();
		}

		Properties properties = new Properties();
		// The FileNotFoundException catch must come before the IOException one because it is a
		// subclass; the other order would make it unreachable and fail to compile.
		try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
			properties.load(reader);
		} catch (FileNotFoundException e) {
			log.error("The properties file cannot be found.");
			handleException(e);
		} catch (IOException e) {
			log.error("Cannot parse the properties file.");
			handleException(e);
		}
		
		/* Load app parameters */
		Config config = null;
		try {
			// Config reads every later setting from these properties: files, data source, table
			// names, thread count, cost function and output directory. Its constructor rejects an
			// unsupported database engine.
			config = new Config(properties);
		} catch (UnsupportedDatabaseEngineException e) {
			log.error("Unsupported database engine.");
			handleException(e);
		}
		
		/* Load query */
		NamedConjunctiveQuery namedQuery = null;
		try {
			// The query is looked up by name in the queries file; a name that is absent is
			// reported as IllegalArgumentException.
			namedQuery = ConjunctiveQueryUtils.getQuery(config.getQueriesFile(), settings.getQueryName());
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
		
		/* Load the schema */
		Schema schema = null;
		// The reader is closed by try-with-resources once Schema has parsed it.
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
		
		/* Create encode/decode mapping */
		Dictionary dictionary = null;
		// A serialized dictionary file takes priority; only without one is the database dictionary
		// table used.
		if (config.hasDictionarySerializedFile()) {
			try {
				dictionary = new MemoryDictionary(config.getDictionarySerializedFile());
			} catch (IOException e) {
				log.error("Dictionary file error.");
				handleException(e);
			}
		} else {
			// The constants needed are those of the schema plus those of the query, and rdf:type
			// whose key the reasoner takes, so all must be encodable before the reasoner or the
			// query are built.
			Set<String> constants = SchemaUtils.getConstants(schema);
			constants.addAll(ConjunctiveQueryUtils.getConstants(namedQuery.query));
			constants.add(URI.RDF_TYPE);
			
			// storeIfNeeded returns the constants it had to insert, so an empty set means every
			// constant was already in the table.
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
			if (stored.size() > 0) {
				log.info(Integer.toString(stored.size()) + " (missing) constants had been added to the database dictionary table.");
			}
			
			try {
				// Loads from the same table, now complete for these constants, into memory,
				// fetching rows in batches of the configured size. A new database handler is
				// created rather than reusing the one above.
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
		}
		
		Reasoner reasoner = null;
		try {
			// The reasoner works on dictionary keys, so it receives the encoded schema and the key
			// of rdf:type as a string. InexistentValueException is raised when a needed constant
			// has no key.
			reasoner = new ConcurrentReasoner(config.getFragmentationAlgorithmThreads(),
					SchemaUtils.encode(schema, dictionary),
					dictionary.getKey(URI.RDF_TYPE).toString());
		} catch (DictionaryException e) {
			log.error("Dictionary storage error.");
			handleException(e);
		} catch (InexistentValueException e) {
			log.error("Dictionary <key, value> pair missing.");
			handleException(e);
		}
		
		ConjunctiveQuery query = null;
		try {
			// The query is encoded with the same dictionary, so its constants match the keys in
			// the reasoner's encoded schema.
			query = ConjunctiveQueryUtils.encode(namedQuery.query, dictionary);
		} catch (DictionaryException e) {
			log.error("Dictionary storage error.");
			handleException(e);
		} catch (InexistentValueException e) {
			log.error("Dictionary <key, value> pair missing.");
			handleException(e);
		}
		
		Algorithm algorithm = null;
		// With a summary file, cardinalities come from the MinMaxSummary. Otherwise the algorithm
		// takes a live connection, the encoded triples table and the statistics table name prefix
		// and suffix.
		if (config.hasSummarySerializedFile()) {
			MinMaxSummary summary = null;
			try {
				summary = new MinMaxSummary(config.getSummarySerializedFile());
			} catch (IOException e) {
				log.error("Summary file error.");
				handleException(e);
			} catch (fr.inria.oak.estimator.ParseException e) {
				log.error("Summary parse error.");
				handleException(e);
			}
			
			try {
				algorithm = AlgorithmFactory.createAlgorithm(
						settings.getAlgorithm(),
						summary,
						reasoner,
						namedQuery.name,
						query,
						config);
			} catch (UnsupportedFragmentationAlgorithmException e) {
				log.error("Unsupported fragmentation algorithm.");
				handleException(e);
			} catch (ReasonerException e) {
				log.error("Reasoner error.");
				handleException(e);
			}
		} else {
			try {
				algorithm = AlgorithmFactory.createAlgorithm(
						settings.getAlgorithm(),
						config.getDataSource().getConnection(),
						config.getEncodedTriplesTableName(),
						config.getStatisticsTableNamePrefix(),
						config.getStatisticsTableNameSuffix(),
						reasoner,
						namedQuery.name,
						query,
						config);
			} catch (UnsupportedFragmentationAlgorithmException e) {
				handleException(e);
			} catch (SQLException e) {
				log.error("Cannot connect to database.");
				handleException(e);
			} catch (ReasonerException e) {
				handleException(e);
			}
		}

		CostFunction costFunction = null;
		try {
			// The cost function is built from the config's chosen function and the same reasoner
			// used by the algorithm.
			costFunction = config.createFragmentationAlgorithmCostFunction(reasoner);
		} catch (UnsupportedDatabaseEngineException e) {
			handleException(e);
		} catch (SQLException e) {
			log.error("Cannot create cost function.");
			handleException(e);
		} catch (UnsupportedCostFunctionException e) {
			handleException(e);
		}
		// Stored in static AlgorithmCache state, so it must be set before algorithm.run(), which
		// reads the cost function from there.
		AlgorithmCache.setCostFunction(costFunction);
		
		Fragmentation fragmentation = null;
		try {
			fragmentation = algorithm.run();
		} catch (InexistentFragmentException e) {
			log.error("Fragmentation error.");
			handleException(e);
		} catch (IllegalStateException e) {
			log.error("Fragmentation error.");
			handleException(e);
		} catch (CostFunctionException e) {
			// A CostFunctionException wraps another exception, and that inner exception is logged
			// before the wrapper is handled.
			logException(e.getOriginalException());
			handleException(e);
		} catch (MissingCostFunctionException e) {
			handleException(e);
		} catch (InvalidQueryException e) {
			handleException(e);
		} catch (UnsupportedSqlSyntaxException e) {
			handleException(e);
		} catch (QueryBodyCoverageException e) {
			handleException(e);
		} catch (InexistentHeadTermException e) {
			handleException(e);
		} catch (QueryConversionException e) {
			handleException(e);
		} catch (ImmutablePropertyException e) {
			handleException(e);
		} catch (ReasonerException e) {
			handleException(e);
		}

		// Gathers the run settings, the config names and every counter the algorithm kept: time,
		// progression, analysed fragmentations, and reformulator and estimator cache statistics.
		// The result is wrapped in an IntFragmentation.
		FragmentationExecution execution = new FragmentationExecution(
				settings.getAlgorithm(),
				config.getDatabaseEngine(),
				config.getDatasetName(),
				settings.getQueryName(),
				new IntFragmentation(fragmentation),
				algorithm.getTimeUsageInMilliseconds(),
				algorithm.getProgression(),
				algorithm.getAnalysedFragmentations(),
				algorithm.getReformulatorTimeUsageInMilliseconds(),
				algorithm.getReformulatorCacheHits(),
				algorithm.getReformulatorCacheMisses(),
				algorithm.getCardinalityEstimatorTimeUsageInMilliseconds(),
				algorithm.getCardinalityEstimatorEstimationsCount(),
				algorithm.getCardinalityEstimatorCardinalitiesCacheHits(),
				algorithm.getCardinalityEstimatorCardinalitiesCacheMisses(),
				algorithm.getCardinalityEstimatorQueriesCacheHits(),
				algorithm.getCardinalityEstimatorQueriesCacheMisses(),
				config.getFragmentationAlgorithmCostFunctionName(),
				config.getFragmentationAlgorithmCostModelConstantsName());
		log.info(execution.toString());
		try {
			// The record is logged first, so its contents appear in the log even if writing to the
			// output directory fails.
			execution.write(config.getOutputDirectory());
		} catch (IOException e) {
			log.error("Cannot write output files.");
			handleException(e);
		}
	}
}
