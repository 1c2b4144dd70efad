/*
 * Runs one named conjunctive query against the relational store by turning it into SQL, then
 * prints its result count and timings. The handler is built with the dictionary, unlike the
 * plain-query executor. When the inherited flag for unknown constants is set, translation and
 * execution are skipped and the query info comes from the inherited builder instead. Otherwise the
 * configured translator renders the query against the table from getTableName(), and the SQL goes
 * to the inherited three-argument getQueryInfo.
 */
package fr.inria.oak.rdfqe;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.Debugger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

public class SaturationRdfQueryExecutor extends RdbmsRdfQueryExecutor {
    
    public SaturationRdfQueryExecutor(Config config, String queryName) 
        throws IOException, 
        IllegalArgumentException, 
        ParseException, 
        SchemaException, 
        SQLException, 
        UnsupportedDatabaseEngineException, 
        DictionaryException {

        super(config, queryName);
     }

    @Override
    protected void start() 
        throws UnsupportedDatabaseEngineException, SQLException, DictionaryException, InexistentKeyException, QueryConversionException {

        DatabaseHandler dbHandler = DatabaseHandlerFactory.createDatabaseHandler(config.getDataSource(), dictionary);

        // The flag and builder come from the superclass. When the flag is true, no SQL is
        // translated or run here.
        QueryInfo queryInfo = queryWithUnknownCostants ?
            createQueryWitUnknownConstantsInfo() :
            getQueryInfo(dbHandler, namedQuery.query);

        System.out.println("Query name: " + queryName);
        System.out.println("Results count: " + Integer.toString(queryInfo.resultsCount));
        System.out.println("Execution times (ms): " + Arrays.toString(queryInfo.executionTimesInMilliseconds));
        // The average is computed by the inherited helper from the same per-run times array
        // printed above.
        System.out.println("Average execution time (ms): " + 
                           Double.toString(getQueryExecutionAverageTimeInMilliseconds(queryInfo.executionTimesInMilliseconds)) +
                           "\n");
    }

    private QueryInfo getQueryInfo(DatabaseHandler dbHandler, ConjunctiveQuery query) 
        throws SQLException, DictionaryException, InexistentKeyException, QueryConversionException {

        Debugger.log("Starting query translation to SQL...");
        // The translator, not this class, decides the SQL shape. Only the table name and the
        // parsed query are supplied.
        String sqlQuery = config.getTranslator().translate(getTableName(), query);
        Debugger.log("Query translation to SQL finished.");

        // The three-argument overload is inherited, and 0 is passed through unchanged.
        return getQueryInfo(dbHandler, sqlQuery, 0);
    }
}
