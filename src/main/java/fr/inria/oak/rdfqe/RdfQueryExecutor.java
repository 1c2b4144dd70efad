package fr.inria.oak.rdfqe;

import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.Runner;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A Runner for evaluating an RDF query.
 *
 * The executor reads a properties file (configuration) and evaluates the named
 * query with the executor selected by the command-line parameters:
 * fragmented reformulation, reformulation, saturation or Virtuoso.
 */
public abstract class RdfQueryExecutor extends Runner {

    /**
     * Program name shown in the usage message.
     */
    private static final String PROGRAM_NAME = "java -jar rdfqe.jar";
    /**
     * The configuration for the query evaluation.
     */
    protected final Config config;
    /**
     * The name of the query to be evaluated.
     */
    protected final String queryName;

    /**
     * The main method of execution.
     *
     * @param args
     */
    public static void main(String[] args) {
        // Parse command line arguments/parameters.
        Parameters parameters = parseCommendLine(PROGRAM_NAME,
                new Parameters(), args);

        // exit is expected to stop the program here; if it returned, execution would go on to load
        // the properties.
        if (parameters.isHelp()) {
            displayUsage();
            exit();
        }

        // Read properties file and execute.
        Properties properties = new Properties();
        // handleException is expected not to return. If it did, the program would go on with empty
        // properties.
        try (FileReader reader = new FileReader(parameters.getPropertiesFileName())) {
            properties.load(reader);
        } catch (FileNotFoundException e) {
            log.error("The properties file cannot be found.");
            handleException(e);
        } catch (IOException e) {
            log.error("Cannot parse the properties file.");
            handleException(e);
        }

        // Run the application logic.
        RdfQueryExecutor executor = null;
        // A new Config is built inside each branch, so configuration errors are raised here and
        // handled by the catches below.
        try {
            // A switch on a null executor throws NullPointerException, which these catches do not
            // handle.
            switch (parameters.getExecutor()) {
            case FRAGMENTED_REFORMULATION:
                executor = new FragmentedReformulationRdfQueryExecutor(
                        new Config(properties), parameters.getQueryName(),
                        parameters.getFragmentation());
                break;
            case REFORMULATION:
                executor = new ReformulationRdfQueryExecutor(new Config(
                        properties), parameters.getQueryName());
                break;
            case SATURATION:
                executor = new SaturationRdfQueryExecutor(new Config(
                        properties), parameters.getQueryName());
                break;
            case VIRTUOSO:
                executor = new VirtuosoRdfQueryExecutor(new Config(properties),
                        parameters.getQueryName(), parameters.getLanguage());
                break;
            }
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
        } catch (UnsupportedDatabaseEngineException e) {
            handleException(e);
        } catch (DictionaryException e) {
            handleException(e);
        } catch (InexistentValueException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (MissingQueryException e) {
            handleException(e);
        }

        // The executor stays null if construction failed and handleException returned, so the
        // program depends on handleException ending it.
        try {
            executor.start();
        } catch (ReasonerException e) {
            handleException(e);
        } catch (UnsupportedDatabaseEngineException e) {
            handleException(e);
        } catch (SQLException e) {
            handleException(e);
        } catch (QueryConversionException e) {
            handleException(e);
        } catch (DictionaryException e) {
            handleException(e);
        } catch (InexistentKeyException e) {
            handleException(e);
        } catch (InvalidQueryException e) {
            handleException(e);
        } catch (UnsupportedSqlSyntaxException e) {
            handleException(e);
        } catch (QueryBodyCoverageException e) {
            handleException(e);
        } catch (InexistentHeadTermException e) {
            handleException(e);
        } catch (ImmutablePropertyException e) {
            handleException(e);
        }
    }

    /**
     * Main constructor.
     *
     * @param config
     *            The configuration for the query evaluation.
     * @param queryName
     *            The name of the query to be evaluated.
     */
    protected RdfQueryExecutor(Config config, String queryName) {
        this.config = config;
        this.queryName = queryName;
    }

    /**
     * Starts the main logic of query evaluation.
     *
     * @throws ReasonerException
     * @throws UnsupportedDatabaseEngineException
     * @throws SQLException
     * @throws QueryConversionException
     * @throws DictionaryException
     * @throws InexistentKeyException
     * @throws InvalidQueryException
     * @throws UnsupportedSqlSyntaxException
     * @throws QueryBodyCoverageException
     * @throws InexistentHeadTermException
     * @throws ImmutablePropertyException
     */
    protected abstract void start() throws ReasonerException,
            UnsupportedDatabaseEngineException, SQLException,
            QueryConversionException, DictionaryException,
            InexistentKeyException, InvalidQueryException,
            UnsupportedSqlSyntaxException, QueryBodyCoverageException,
            InexistentHeadTermException, ImmutablePropertyException;

    /**
     * Creates a query info object for queries with unknown constants.
     */
    protected final QueryInfo createQueryWitUnknownConstantsInfo() {
        // New Java arrays are already zero, so the loop below only makes the values explicit.
        long[] queryExecutionTimesInMilliseconds = new long[config
                .getQueryExecutions()];

        for (int i = 0; i < config.getQueryExecutions(); i++) {
            queryExecutionTimesInMilliseconds[i] = 0;
        }

        // Zero results and zero times stand for a query that was never run, and no reformulation
        // count is given.
        return new QueryInfo(0, queryExecutionTimesInMilliseconds);
    }

    /**
     * Calculates the average execution time of the query.
     *
     * @param queryExecutionTimesInMilliseconds
     *            The array of execution times (one value for every query
     *            execution).
     * @return The average execution time.
     */
    public final double getQueryExecutionAverageTimeInMilliseconds(
            long[] queryExecutionTimesInMilliseconds) {
        long sumOfExecutionTimesInMilliseconds = 0;

        for (long executionTimeInMilliseconds : queryExecutionTimesInMilliseconds) {
            sumOfExecutionTimesInMilliseconds += executionTimeInMilliseconds;
        }

        // An empty array yields NaN, the same as QueryExecution's average.
        return (double) sumOfExecutionTimesInMilliseconds
                / (double) queryExecutionTimesInMilliseconds.length;
    }
}
