/*
 * Runs one named conjunctive query end to end and records a QueryExecution. main loads the
 * properties and command-line settings into a Config and refuses to run if this combination's
 * output file already exists. The constructor encodes the query with a dictionary built from the
 * schema's constants, the query's constants and rdf:type, and builds a reasoner over the encoded
 * schema. start then either records zero-time executions, when encoding failed on an unknown
 * constant, or has execute pick a fragmentation, reuse a stored execution with an equivalent
 * fragmentation, or else translate it to SQL and time it repeatedly. The fields dictionary and
 * averageDecodeTimeInMilliseconds are set in opposite ways by the same decode flag, and execute
 * picks between them with that flag.
 */
package fr.inria.oak.fqe;

import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandler;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslator;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslatorFactory;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.TimedFragmentationTranslation;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.qf.Algorithm;
import fr.inria.oak.qf.AlgorithmCache;
import fr.inria.oak.qf.AlgorithmFactory;
import fr.inria.oak.qf.CostFunctionException;
import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.InexistentFragmentException;
import fr.inria.oak.qf.IntFragmentation;
import fr.inria.oak.qf.MissingCostFunctionException;
import fr.inria.oak.qf.UnsupportedCostFunctionException;
import fr.inria.oak.qf.UnsupportedFragmentationAlgorithmException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ConcurrentReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.Debugger;
import fr.inria.oak.utils.DictionaryUtils;
import fr.inria.oak.utils.NamedConjunctiveQuery;
import fr.inria.oak.utils.Runner;
import fr.inria.oak.utils.SchemaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

/**
 * Runner supplies the command-line parsing, usage display, exit, logging and exception-handling
 * helpers that main calls.
 */
public class QueryExecutor extends Runner {
  private static final String PROGRAM_NAME = "java -jar fqe.jar";
  private final Config config;
  /**
   * Kept only when results are decoded, and null otherwise; execute passes this value to the SQL
   * database handler in both cases.
   */
  private final Dictionary dictionary;
  private final Reasoner reasoner;
  private final FragmentationAlgorithm fragmentationAlgorithm;
  /**
   * The query is dictionary-encoded, except that it is null when the input query uses a constant
   * the dictionary cannot encode; in that case only its name is used.
   */
  private NamedConjunctiveQuery namedQuery;
  /**
   * Set by the constructor when encoding fails; start then skips fragmentation, SQL translation
   * and execution entirely.
   */
  private boolean queryWithUnknownCostants;
  /**
   * Average time to decode one value, measured once on the dictionary when results are not
   * decoded. It is null when results are decoded, because actual decoding is then part of each
   * timed run.
   */
  private final Long averageDecodeTimeInMilliseconds;
  
  public static void main(final String[] args) {
    // Settings come from the command line; asking for help shows usage and exits before any file
    // is read.
    final Parameters settings =
      parseCommendLine(PROGRAM_NAME, new Parameters(), args);
    
    if (settings.isHelp()) {
      displayUsage();
      exit();
    }
    
    final Properties properties = new Properties();

    // The properties file named on the command line is loaded into a Properties object, from which
    // the Config is built below.
    try (FileReader reader = new FileReader(settings.getPropertiesFileName())) {
      properties.load(reader);
    } catch (final FileNotFoundException e) {
      log.error("The properties file cannot be found.");
      handleException(e);
    } catch (final IOException e) {
      log.error("Cannot parse the properties file.");
      handleException(e);
    }

    Config config = null;
    // The RDFVS settings must be overridden before the Config is built, because its SQL translator
    // reads the translation settings once, when its class is loaded.
    fr.inria.oak.sqlt.Parameters.override(settings.getRdfvsPropertiesFileName());

    try {
      config = new Config(properties);
    } catch (final UnsupportedDatabaseEngineException e) {
      handleException(e);
    } catch (final UnsupportedCostFunctionException e) {
      handleException(e);
    }

    // The name combines algorithm, dataset, engine, query, syntax, cost function and cost model
    // constants, so there is one file per such combination. getQueryExecutionIfExists builds names
    // the same way for every algorithm.
    final String outputFile =
      config.getOutputDirectory()
            + QueryExecution.getOutputFileName(settings.getAlgorithm(),
                                config.getDatasetName(),
                                config.getDatabaseEngine(),
                                settings.getQueryName(),
                                config.getQuerySyntax(),
                                config.getFragmentationAlgorithmCostFunctionName(),
                                config.getFragmentationAlgorithmCostModelConstantsName());

    // An existing result for this exact combination stops the run rather than being overwritten.
    // Stored results of other algorithms are not an error here; execute may reuse them.
    if (new File(outputFile).exists()) {
      handleException(new ExistentOutputFileException(outputFile));
    }

    QueryExecutor runner = null;

    // Constructing the runner reads the query, schema and dictionary. Each failure gets a log line
    // naming its cause where one is given, then goes to handleException.
    try {
      runner =
        new QueryExecutor(config,
                          settings.getQueryName(),
                          settings.getAlgorithm());
    } catch (final SchemaException e) {
      log.error("Schema format error.");
      handleException(e);
    } catch (final ParseException e) {
      log.error("Queries format error.");
      handleException(e);
    } catch (final IOException e) {
      log.error("CQueries and/or fragmentations file missing.");
      handleException(e);
    } catch (final SQLException e) {
      log.error("Dictionary access error.");
      handleException(e);
    } catch (final DictionaryException e) {
      log.error("Dictionary storage error.");
      handleException(e);
    } catch (final InexistentValueException e) {
      handleException(e);
    } catch (final UnsupportedDatabaseEngineException e) {
      handleException(e);
    } catch (final UnsupportedFragmentationAlgorithmException e) {
      handleException(e);
    } catch (final InexistentFragmentException e) {
      log.error("Fragmentation error.");
      handleException(e);
    }

    // start does the fragmentation, translation, execution and writing. Every checked failure,
    // plus IllegalStateException, is handed to handleException.
    try {
      runner.start();
    } catch (final InvalidQueryException e) {
      handleException(e);
    } catch (final UnsupportedFragmentationAlgorithmException e) {
      handleException(e);
    } catch (final ReasonerException e) {
      handleException(e);
    } catch (final InexistentFragmentException e) {
      handleException(e);
    } catch (final UnsupportedSqlSyntaxException e) {
      handleException(e);
    } catch (final QueryBodyCoverageException e) {
      handleException(e);
    } catch (final InexistentHeadTermException e) {
      handleException(e);
    } catch (final QueryConversionException e) {
      handleException(e);
    } catch (final ImmutablePropertyException e) {
      handleException(e);
    } catch (final DictionaryException e) {
      handleException(e);
    } catch (final InexistentKeyException e) {
      handleException(e);
    } catch (final IOException e) {
      handleException(e);
    } catch (final SQLException e) {
      handleException(e);
    } catch (final UnsupportedDatabaseEngineException e) {
      handleException(e);
    } catch (final IllegalStateException e) {
      handleException(e);
    } catch (final MissingCostFunctionException e) {
      handleException(e);
    } catch (final CostFunctionException e) {
      // A CostFunctionException wraps another exception, which is logged on its own first so its
      // details appear alongside the wrapper.
      logException(e.getOriginalException());
      handleException(e);
    } catch (final UnsupportedCostFunctionException e) {
      handleException(e);
    }
  }

  public QueryExecutor(final Config config,
                       final String queryName,
                       final FragmentationAlgorithm fragmentationAlgorithm)
    throws SchemaException, ParseException, IOException, SQLException,
           DictionaryException, InexistentValueException,
           UnsupportedDatabaseEngineException,
           UnsupportedFragmentationAlgorithmException,
           InexistentFragmentException {
    this.config = config;
    this.fragmentationAlgorithm = fragmentationAlgorithm;
    // The query is looked up by name in the queries file and still holds plain, unencoded
    // constants.
    final NamedConjunctiveQuery inputNamedQuery =
      ConjunctiveQueryUtils.getQuery(config.getQueriesFile(), queryName);
    final Schema schema;
    // The RDFS schema is parsed from its file, and try-with-resources closes the reader even when
    // parsing fails.
    try (FileReader reader = new FileReader(config.getRdfsFile())) {
      schema = new Schema(reader);
    }
    // The dictionary is built over this set of constants. rdf:type is added so that the getKey
    // call for it below finds a key.
    final Set<String> constants = SchemaUtils.getConstants(schema);
    constants.addAll(ConjunctiveQueryUtils.getConstants(inputNamedQuery.query));
    constants.add(URI.RDF_TYPE);

    // The dictionary table is read through a handler for the configured data source, with the
    // configured fetch size.
    final Dictionary dictionary =
      DictionaryUtils.createMemoryDictionary(createDictionaryDatabaseHandler(),
                                             config.getDictionaryFetchSize(),
                                             constants);

    queryWithUnknownCostants = false;
    
    try {
      // Encoding replaces each constant of the query by its dictionary key. An
      // InexistentValueException means some constant has no key.
      namedQuery = ConjunctiveQueryUtils.encode(inputNamedQuery, dictionary);
    } catch (final InexistentValueException e) {
      // The query refers to constants absent from the data: it cannot have results
      queryWithUnknownCostants = true;
      namedQuery = new NamedConjunctiveQuery(inputNamedQuery.name, null);
    }

    // The reasoner works on the encoded schema, so it is given rdf:type as its dictionary key in
    // string form. It uses the thread count configured for the fragmentation algorithm.
    reasoner =
      new ConcurrentReasoner(config.getFragmentationAlgorithmThreads(),
                             SchemaUtils.encode(schema, dictionary),
                             dictionary.getKey(URI.RDF_TYPE).toString());
    
    // When results are decoded, real decoding is timed and the dictionary is kept. Otherwise only
    // an average decode time is kept, so that execute can estimate the decoding cost.
    if (config.getQueryDecodeResults()) {
      this.dictionary = dictionary;
      averageDecodeTimeInMilliseconds = null;
    } else {
      this.dictionary = null;
      averageDecodeTimeInMilliseconds =
        DictionaryUtils.calculateAverageDecodeTimeInMilliseconds(dictionary);
    }
  }

  private DatabaseHandler createDictionaryDatabaseHandler()
    throws UnsupportedDatabaseEngineException, SQLException {
    return DatabaseHandlerFactory.createDatabaseHandler(config.getDataSource(),
                                                        config.getDictionaryTableName());
  }

  public void start() throws InvalidQueryException, SQLException,
                             UnsupportedFragmentationAlgorithmException,
                             ReasonerException,
                             InexistentFragmentException, IOException,
                             UnsupportedSqlSyntaxException,
                             QueryBodyCoverageException,
                             InexistentHeadTermException,
                             QueryConversionException,
                             ImmutablePropertyException, DictionaryException,
                             InexistentKeyException,
                             UnsupportedDatabaseEngineException,
                             IllegalStateException,
                             MissingCostFunctionException, CostFunctionException,
                             UnsupportedCostFunctionException {
    final QueryExecution execution;
    
    // A query with an unknown constant never reaches the fragmentation algorithm; its record is
    // built directly.
    if (queryWithUnknownCostants) {
      execution = createQueryWitUnknownConstantsExecution();
    } else {
      execution = execute();
    }
    
    // The execution is written to the output directory. Its name follows the same pattern main
    // checked, so a second run with the same settings is refused.
    execution.write(config.getOutputDirectory());
    log.info(execution.toString(false));
  }

  private QueryExecution createQueryWitUnknownConstantsExecution() {
    // One zero time per configured execution. The query cannot have results, so no SQL is
    // generated or run and no fragmentation is recorded.
    final long[] queryExecutionTimesInMilliseconds =
      new long[config.getQueryExecutions()];
    
    for (int i = 0; i < config.getQueryExecutions(); i++) {
      queryExecutionTimesInMilliseconds[i] = 0;
    }
    
    // This QueryExecution constructor takes no SQL, fragmentation or algorithm timings, since none
    // were produced.
    return new QueryExecution(fragmentationAlgorithm,
                              config.getDatabaseEngine(),
                              config.getQuerySyntax(),
                              config.getDatasetName(),
                              namedQuery.name,
                              queryExecutionTimesInMilliseconds,
                              config.getFragmentationAlgorithmCostFunctionName(),
                              config.getFragmentationAlgorithmCostModelConstantsName());
  }
  
  private QueryExecution execute()
    throws SQLException, UnsupportedFragmentationAlgorithmException,
           ReasonerException, InexistentFragmentException, IOException,
           UnsupportedSqlSyntaxException, QueryBodyCoverageException,
           InvalidQueryException, InexistentHeadTermException,
           QueryConversionException, ImmutablePropertyException,
           DictionaryException, InexistentKeyException,
           UnsupportedDatabaseEngineException, IllegalStateException,
           MissingCostFunctionException, CostFunctionException,
           UnsupportedCostFunctionException {
    Debugger.log(new StringBuilder("Starting query fragmentation using algorithm ").append(fragmentationAlgorithm).append("...").toString());
    
    // The cost function is built around this run's reasoner and stored in AlgorithmCache, a static
    // shared by the whole process, before the algorithm is created.
    AlgorithmCache.setCostFunction(config.createFragmentationAlgorithmCostFunction(reasoner));

    // The algorithm gets its own connection from the data source, the encoded triples table and
    // the statistics table name parts. run returns the fragmentation it selects, which is logged
    // with its cost.
    final Algorithm algorithm =
      AlgorithmFactory.createAlgorithm(fragmentationAlgorithm,
                                       config.getDataSource().getConnection(),
                                       config.getEncodedTriplesTableName(),
                                       config.getStatisticsTableNamePrefix(),
                                       config.getStatisticsTableNameSuffix(),
                                       reasoner,
                                       namedQuery.name,
                                       namedQuery.query,
                                       config);
    final Fragmentation fragmentation = algorithm.run();
    
    Debugger.log(new StringBuilder("Query fragmentation finished after ").append(Long.toString(algorithm.getTimeUsageInMilliseconds())).append(" ms.").toString());
    Debugger.log(new StringBuilder("Best fragmentation: ").append(fragmentation.toStringWithCost()).toString());
    
    // Stored executions are searched first in the optional input directory, then in the output
    // directory. The first match is returned at once, which skips SQL translation and timing.
    if(config.hasInputDirectory()) {
      final QueryExecution queryExecution =
        getQueryExecutionIfExists(config.getInputDirectory(), fragmentation,
                                  algorithm.getTimeUsageInMilliseconds(),
                                  algorithm);
      
      if (queryExecution != null) {
        return queryExecution;
      }
    }
    
    final QueryExecution queryExecution =
      getQueryExecutionIfExists(config.getOutputDirectory(), fragmentation,
                                algorithm.getTimeUsageInMilliseconds(),
                                algorithm);
    
    if(queryExecution != null) {
      return queryExecution;
    }

    // With zero configured executions this array is empty, and the else branch below records
    // sentinel values.
    final long[] queryExecutionTimesInMilliseconds =
      new long[config.getQueryExecutions()];
    final String sqlQuery;
    final int numberOfResults;
    final int numberOfReformulations;
    
    if (config.getQueryExecutions() > 0) {
      // The number of head variables is the number of selected fields. It is passed to the handler
      // and used to scale the decode-time estimate.
      final int numberOfSelectedFields =
        ConjunctiveQueryUtils.countQueryHeadVariables(fragmentation.getQuery());

      Debugger.log("Starting query reformulation & translation to SQL...");
      
      // The translator is chosen by the configured SQL syntax and works on the chosen
      // fragmentation, the reasoner and the encoded triples table.
      final FragmentationSqlTranslator fragmentationSqlTranslator =
        FragmentationSqlTranslatorFactory.createFragmentationSqlTranslator(config.getQuerySyntax(),
                                                                           reasoner,
                                                                           config.getTranslator(),
                                                                           fragmentation,
                                                                           config.getSqlTranslatorMainQueryDistinctFlag(),
                                                                           config.getEncodedTriplesTableName());
      final TimedFragmentationTranslation benchmark =
        new TimedFragmentationTranslation();
      
      // generateQuery fills benchmark with reformulation time, translation time and the number of
      // reformulations. These are logged here and stored in the record.
      sqlQuery = fragmentationSqlTranslator.generateQuery(benchmark);
      
      Debugger.log(new StringBuilder("Query reformulation & translation to SQL finished after ")
                   .append(Long.toString(benchmark.getReformulationTimeInMilliseconds() + benchmark.getTranslationTimeInMilliseconds()))
                   .append("(")
                   .append(Long.toString(benchmark.getReformulationTimeInMilliseconds()))
                   .append(" ms + ")
                   .append(Long.toString(benchmark.getTranslationTimeInMilliseconds()))
                   .append(" ms) ms.").toString());
      Debugger.log(new StringBuilder("Number of reformulations: ").append(Integer.toString(benchmark.getNumberOfReformulations())).toString());
      Debugger.log("Starting query execution...");
      
      // This handler comes from the db package, unlike the dictionary's handler. It receives the
      // dictionary field, which is null when results are not decoded.
      final fr.inria.oak.db.DatabaseHandler dbHandler =
        fr.inria.oak.db.DatabaseHandlerFactory.createDatabaseHandler(config.getDataSource(),
                                                                     dictionary);
      
      // Results are counted once, before the timed runs, because the decode estimate in the loop
      // needs the count.
      numberOfResults =
        dbHandler.getStatementResultsCount(sqlQuery, config.getQueryFetchSize());    
      Debugger.log(new StringBuilder("Number of results: ").append(Integer.toString(numberOfResults)).toString());      
      
      for(int executionCounter = 0; executionCounter < config.getQueryExecutions(); executionCounter++) {
        // Example with decoding off: a run timed at 120 ms, an average decode time of 2 ms, 50
        // results and 3 selected fields is recorded as 120 + 2 * 50 * 3 = 420 ms. Unboxing
        // averageDecodeTimeInMilliseconds in that branch relies on the constructor having set it
        // whenever this flag is false.
        if(config.getQueryDecodeResults()) {
          queryExecutionTimesInMilliseconds[executionCounter] =
            dbHandler.getStatementExecutionAndResultsDecodeTimeInMilliseconds(sqlQuery,
                                                                              config.getQueryFetchSize(),
                                                                              numberOfSelectedFields);
        } else {
          // Results are not decoded: add an estimate of the decoding time instead
          queryExecutionTimesInMilliseconds[executionCounter] =
            dbHandler.getStatementExecutionTimeInMilliseconds(sqlQuery,
                                                              config.getQueryFetchSize(),
                                                              true,
                                                              numberOfSelectedFields)
            +
            averageDecodeTimeInMilliseconds * numberOfResults * numberOfSelectedFields;
        }
        
        // Each run's time is logged with its zero-based index.
        Debugger.log(new StringBuilder("Execution (").append(Integer.toString(executionCounter)).append(") time: ").append(Long.toString(queryExecutionTimesInMilliseconds[executionCounter])).append(" ms.").toString());
      }

      // The reformulation count is taken from the benchmark only when a translation actually
      // happened.
      numberOfReformulations = benchmark.getNumberOfReformulations();
    } else {
      // Sentinel values mark that no query was run: an empty SQL string and -1 for both results
      // and reformulations.
      sqlQuery = "";
      numberOfResults = -1;
      numberOfReformulations = -1;
    }

    Debugger.log("Query execution finished.");
    
    // The full record holds the chosen fragmentation in integer form, the algorithm's timing,
    // progression and analysed fragmentations, and every execution time.
    return new QueryExecution(fragmentationAlgorithm,
                              config.getDatabaseEngine(),
                              config.getQuerySyntax(),
                              config.getDatasetName(),
                              namedQuery.name,
                              sqlQuery,
                              new IntFragmentation(fragmentation),
                              algorithm.getTimeUsageInMilliseconds(),
                              algorithm.getProgression(),
                              algorithm.getAnalysedFragmentations(),
                              algorithm.getReformulatorTimeUsageInMilliseconds(),
                              algorithm.getCardinalityEstimatorTimeUsageInMilliseconds(),
                              queryExecutionTimesInMilliseconds,
                              numberOfResults,
                              numberOfReformulations,
                              config.getFragmentationAlgorithmCostFunctionName(),
                              config.getFragmentationAlgorithmCostModelConstantsName());
  }
  
  /**
   * Looks in the given directory for a stored execution of the same query and configuration under
   * any fragmentation algorithm. If one describes an equivalent fragmentation, it returns a record
   * combining the stored execution with this run's algorithm data; otherwise it returns null.
   */
  private QueryExecution
    getQueryExecutionIfExists(final String directory,
                              final Fragmentation fragmentation,
                              final long fragmentationTimeInMilliseconds,
                              final Algorithm algorithm) throws IOException {
    // Algorithms are tried in enum declaration order, so when several stored files match, the
    // first in that order wins.
    for (final FragmentationAlgorithm fragmentationAlgorithm : FragmentationAlgorithm.values()) {
      final File file =
        new File(directory
                 + QueryExecution.getOutputFileName(fragmentationAlgorithm,
                                                    config.getDatasetName(),
                                                    config.getDatabaseEngine(),
                                                    namedQuery.name,
                                                    config.getQuerySyntax(),
                                                    config.getFragmentationAlgorithmCostFunctionName(),
                                                    config.getFragmentationAlgorithmCostModelConstantsName()));

      // Only existing files are read. A missing file for one algorithm just moves the search on to
      // the next.
      if (file.exists()) {
        final QueryExecution queryExecution = QueryExecution.readExecution(file);
        
        // A match is one of three cases: a stored SINGLE_ATOM run, without unknown constants, when
        // the new fragmentation is single-atom; a stored REFORMULATION run when the new
        // fragmentation is a plain reformulation; or any stored run whose integer fragmentation
        // equals the new one.
        if ((!queryExecution.queryWithUnknownCostants
             && fragmentationAlgorithm == FragmentationAlgorithm.SINGLE_ATOM
             && fragmentation.isSingleAtom())
            ||
            (fragmentationAlgorithm == FragmentationAlgorithm.REFORMULATION
             && fragmentation.isPlainReformulation())
            ||
            new IntFragmentation(fragmentation).equals(queryExecution.fragmentation)) {
          Debugger.log(new StringBuilder("Copying query execution information from previous execution with the same fragmentation (").append(fragmentationAlgorithm.toString()).append(").").toString());
          
          // The stored execution is combined with this run's algorithm name and fragmentation
          // timings, so the record reflects the algorithm actually used now.
          return new QueryExecution(algorithm.getAlgorithmName(),
                                    fragmentationTimeInMilliseconds,
                                    algorithm.getProgression(),
                                    algorithm.getAnalysedFragmentations(),
                                    algorithm.getReformulatorTimeUsageInMilliseconds(),
                                    algorithm.getCardinalityEstimatorTimeUsageInMilliseconds(),
                                    config.getFragmentationAlgorithmCostFunctionName(),
                                    config.getFragmentationAlgorithmCostModelConstantsName(),
                                    queryExecution);
        }
      }
    }
    
    // No file in this directory matched, so the caller falls back to the next directory or to
    // running the query.
    return null;
  }
}
