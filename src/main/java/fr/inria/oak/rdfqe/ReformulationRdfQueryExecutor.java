package fr.inria.oak.rdfqe;

import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ConcurrentReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.Debugger;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Executes an RDB query using the reformulation method.
 */
public class ReformulationRdfQueryExecutor extends RdbmsRdfQueryExecutor {

    /**
     * A conjunctive query reformulator.
     */
    private final Reasoner reasoner;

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
     * @throws InexistentValueException
     */
    public ReformulationRdfQueryExecutor(Config config, String queryName)
            throws IOException, IllegalArgumentException,
            ParseException, SchemaException, SQLException,
            UnsupportedDatabaseEngineException, DictionaryException,
            InexistentValueException {
        super(config, queryName);

        // The schema is read again from the RDFS file, separate from the copy used to build the
        // dictionary.
        Schema schema;
        try (FileReader reader = new FileReader(config.getRdfsFile())) {
            schema = new Schema(reader);
        }

        if (queryWithUnknownCostants) {
            // For unknown constants the reasoner works on raw URIs, matching the unencoded query
            // and triples table.
            reasoner = new ConcurrentReasoner(
                    config.getFragmentationAlgorithmThreads(), schema,
                    URI.RDF_TYPE);
        } else {
            // Encoding with dictionary keys.
            reasoner = new ConcurrentReasoner(
                    config.getFragmentationAlgorithmThreads(),
                    SchemaUtils.encode(schema, encodingDictionary), encodingDictionary
                            .getKey(URI.RDF_TYPE).toString());
        }
    }

    @Override
    protected void start() throws UnsupportedDatabaseEngineException,
            SQLException, DictionaryException, InexistentKeyException,
            QueryConversionException, ReasonerException {

        DatabaseHandler dbHandler = DatabaseHandlerFactory
                .createDatabaseHandler(config.getDataSource(), dictionary);

        // Queries with unknown constants are never sent to the database; they get zero placeholder
        // info.
        QueryInfo queryInfo = (queryWithUnknownCostants) ? createQueryWitUnknownConstantsInfo()
                : getQueryInfo(dbHandler, reasoner.reformulate(namedQuery.query));

        System.out.println("Query name: " + queryName);
        // Queries with unknown constants carry no reformulation count.
        if (queryInfo.numberOfReformulations != null) {
            System.out.println("Number of reformulations: "
                    + Integer.toString(queryInfo.numberOfReformulations));
        }
        System.out.println("Results count: "
                + Integer.toString(queryInfo.resultsCount));
        System.out.println("Execution times (ms): "
                + Arrays.toString(queryInfo.executionTimesInMilliseconds));
        System.out.println("Average execution time (ms): "
                + Double.toString(getQueryExecutionAverageTimeInMilliseconds(queryInfo.executionTimesInMilliseconds))
                + "\n");
    }

    /**
     * Executes a query, using the given conjunctive union.
     *
     * @param dbHandler
     *            The database handler to be used for query execution.
     * @param queries
     *            The conjunctive queries.
     * @return The query execution information.
     * @throws SQLException
     * @throws DictionaryException
     * @throws InexistentKeyException
     * @throws QueryConversionException
     */
    private QueryInfo getQueryInfo(DatabaseHandler dbHandler,
            UnionOfConjunctiveQueries queries) throws SQLException,
            DictionaryException, InexistentKeyException, QueryConversionException {
        // Generate query SQL
        Debugger.log("Starting query translation to SQL...");

        // The table name follows from the unknown-constant flag, which is always false on this
        // path, so the encoded table is used.
        String sqlQuery = config.getTranslator().translate(getTableName(),
                queries);

        Debugger.log("Query translation to SQL finished.");

        // The reformulation count is the number of conjunctive queries in the union.
        return getQueryInfo(dbHandler, sqlQuery, queries.size());
    }
}
