package fr.inria.oak.rdfqe;

import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseHandlerFactory;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.Debugger;
import fr.inria.oak.utils.DictionaryUtils;
import fr.inria.oak.utils.NamedConjunctiveQuery;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Set;

/**
 * Base class for query executors that evaluate RDF queries on a relational
 * database.
 */
public abstract class RdbmsRdfQueryExecutor extends RdfQueryExecutor {

    /**
     * Dictionary for query constants.
     */
    protected final Dictionary dictionary;
    /**
     * Dictionary for query and schema constants, whether or not results are decoded.
     */
    protected final Dictionary encodingDictionary;
    /**
     * The conjunctive query (coded with dictionary keys, unless it has unknown
     * constants).
     */
    protected NamedConjunctiveQuery namedQuery;
    /**
     * Indicates query with unknown constants.
     */
    protected boolean queryWithUnknownCostants;
    /**
     * The average time, in milliseconds, to decode a dictionary encoded value.
     */
    protected final Long averageDecodeTimeInMilliseconds;

    /**
     * Main constructor.
     *
     * @param config
     *            The configuration.
     * @param queryName
     *            The name of the query to be evaluated.
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws ParseException
     * @throws SchemaException
     * @throws SQLException
     * @throws UnsupportedDatabaseEngineException
     * @throws DictionaryException
     */
    protected RdbmsRdfQueryExecutor(Config config, String queryName)
            throws IOException, IllegalArgumentException,
            ParseException, SchemaException, SQLException,
            UnsupportedDatabaseEngineException, DictionaryException {
        super(config, queryName);

        NamedConjunctiveQuery inputNamedQuery = ConjunctiveQueryUtils
                .getQuery(config.getQueriesFile(), queryName);
        // A second schema instance is read here only to collect its constants.
        Schema schema;
        try (FileReader reader = new FileReader(config.getRdfsFile())) {
            schema = new Schema(reader);
        }
        Set<String> constants = SchemaUtils.getConstants(schema);
        // The query constants are added so that the dictionary can encode the query. A constant
        // missing from the stored dictionary still fails during encoding below.
        constants.addAll(ConjunctiveQueryUtils.getConstants(inputNamedQuery.query));
        // rdf:type is always included because the reasoner needs its key.
        constants.add(URI.RDF_TYPE);
        Dictionary dictionary = DictionaryUtils.createMemoryDictionary(
                createDictionaryDatabaseHandler(),
                config.getDictionaryFetchSize(), constants);
        this.encodingDictionary = dictionary;

        // The field is set before encoding so that the catch block alone decides the
        // unknown-constant case.
        queryWithUnknownCostants = false;
        try {
            this.namedQuery = ConjunctiveQueryUtils.encode(inputNamedQuery,
                    dictionary);
        } catch (InexistentValueException e) {
            queryWithUnknownCostants = true;
            // The unencoded query is kept so that it can run against the triples table with their
            // original values.
            this.namedQuery = inputNamedQuery;
            Debugger.log("Query with unknown constants.");
        }

        if (config.getQueryDecodeResults()) {
            // Query results are decoded during execution.
            this.dictionary = dictionary;
            // When decoding, no estimate is needed, so this field is null; the estimate branch of
            // getQueryInfo must never run then, or unboxing throws.
            this.averageDecodeTimeInMilliseconds = null;
        } else {
            // Decoding time is estimated from the average decode time.
            this.dictionary = null;
            // When not decoding, the dictionary field is null: subclasses encode with
            // encodingDictionary.
            this.averageDecodeTimeInMilliseconds = DictionaryUtils
                    .calculateAverageDecodeTimeInMilliseconds(dictionary);
        }
    }

    /**
     * Gets the name of the table to be used according to configuration and
     * query's unknown constants.
     *
     * @return The name of the table to be used.
     */
    protected final String getTableName() {
        // Encoded queries read the encoded table and unencoded queries read the raw triples table;
        // mixing them would compare keys with raw values.
        String tableName = (queryWithUnknownCostants) ? config.getTriplesTableName()
                : config.getEncodedTriplesTableName();

        Debugger.log("Table name: " + tableName);

        return tableName;
    }

    /**
     * Executes a query, using the given query string and number of
     * reformulations information.
     *
     * @param dbHandler
     *            The database handler to be used for query execution.
     * @param sqlQuery
     *            The SQL query string.
     * @param numberOfReformulations
     *            The number of reformulations.
     * @return The query execution information.
     * @throws SQLException
     * @throws DictionaryException
     * @throws InexistentKeyException
     */
    protected final QueryInfo getQueryInfo(DatabaseHandler dbHandler,
            String sqlQuery, int numberOfReformulations) throws SQLException,
            DictionaryException, InexistentKeyException {
        // Set query info
        Debugger.log("Number of reformulations: "
                + Integer.toString(numberOfReformulations));
        Debugger.log(sqlQuery);

        // Run query
        Debugger.log("Starting query execution...");
        // One extra counting run is made before the timed runs; it is not included in the times.
        int resultsCount = dbHandler.getStatementResultsCount(sqlQuery,
                config.getQueryFetchSize());

        // A zero execution count gives an empty array, and the average is then NaN.
        long[] executionTimesInMilliseconds = new long[config
                .getQueryExecutions()];
        for (int executionCounter = 0; executionCounter < config
                .getQueryExecutions(); executionCounter++) {
            if (queryWithUnknownCostants) {
                Debugger.log("Query with unknown constants");
                executionTimesInMilliseconds[executionCounter] = dbHandler
                        .getStatementExecutionTimeInMilliseconds(sqlQuery,
                                config.getQueryFetchSize(), true);
            } else if (config.getQueryDecodeResults()) {
                Debugger.log("Query with results decode");
                executionTimesInMilliseconds[executionCounter] = dbHandler
                        .getStatementExecutionAndResultsDecodeTimeInMilliseconds(
                                sqlQuery, config.getQueryFetchSize());
            } else {
                Debugger.log("Query with decoding time estimation");
                // The estimated decode cost is the average time times the results times the
                // selected columns; for example 2 ms × 100 rows × 3 columns adds 600 ms. The
                // product is computed in long.
                executionTimesInMilliseconds[executionCounter] = dbHandler
                        .getStatementExecutionTimeInMilliseconds(sqlQuery,
                                config.getQueryFetchSize(), true)
                        + (averageDecodeTimeInMilliseconds * resultsCount * DatabaseHandler
                                .getSqlQueryNumberOfSelectedFields(sqlQuery));
            }

            Debugger.log("Execution (" + Integer.toString(executionCounter)
                    + ") time: "
                    + Long.toString(executionTimesInMilliseconds[executionCounter])
                    + " ms.");
        }

        return new QueryInfo(resultsCount, executionTimesInMilliseconds,
                numberOfReformulations);
    }

    /**
     * Creates a database handler for dictionary operations using the
     * configuration.
     */
    private fr.inria.oak.dictionary.DatabaseHandler createDictionaryDatabaseHandler()
            throws UnsupportedDatabaseEngineException, SQLException {

        // This is the dictionary package's DatabaseHandler, not the db package's one used for
        // queries.
        return DatabaseHandlerFactory.createDatabaseHandler(
                config.getDataSource(), config.getDictionaryTableName());
    }
}
