/*
 * Runs a raw query text, looked up by name in the queries file, through a dictionary-less database
 * handler, and prints its count and timings. The constructor reads the file once, after super, so
 * a missing name fails construction with MissingQueryException. start prefixes the query with the
 * language and sends it to getQueryInfo. That method runs the statement once to count results and
 * then getQueryExecutions() more times to time it.
 */
package fr.inria.oak.rdfqe;

import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.utils.Debugger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

public class VirtuosoRdfQueryExecutor extends RdfQueryExecutor {
    
    private final String query;
    private final String language;
    
    public VirtuosoRdfQueryExecutor(Config config, String queryName, String language) 
        throws IOException, MissingQueryException {

        super(config, queryName);
        this.language = language;
        this.query = getQuery(config.getQueriesFile(), queryName);
    }

    @Override
    protected void start() 
        throws UnsupportedDatabaseEngineException, SQLException {

        DatabaseHandler dbHandler = DatabaseHandlerFactory.createDatabaseHandler(config.getDataSource());

        // The statement text is the language string, a space, then the stored query. For example,
        // "SPARQL" and "SELECT ..." become "SPARQL SELECT ...".
        QueryInfo queryInfo = getQueryInfo(dbHandler, language + " " + this.query);

        System.out.println("Query name: " + queryName);
        System.out.println("Query: " + query);
        System.out.println("Language: " + language);
        System.out.println("Results count: " + Integer.toString(queryInfo.resultsCount));
        System.out.println("Execution times (ms): " + Arrays.toString(queryInfo.executionTimesInMilliseconds));
        System.out.println("Average execution time (ms): " + 
                           Double.toString(getQueryExecutionAverageTimeInMilliseconds(queryInfo.executionTimesInMilliseconds)) +
                           "\n");
    }

    private QueryInfo getQueryInfo(DatabaseHandler dbHandler, String query) throws SQLException {

        Debugger.log(query);
        Debugger.log("Starting query execution...");

        // The count comes from a separate execution. The statement therefore runs
        // getQueryExecutions() + 1 times in all.
        int resultsCount = dbHandler.getStatementResultsCount(query, config.getQueryFetchSize());
        // The array holds one slot per timed run. With zero executions it is empty and the loop
        // never runs.
        long[] executionTimesInMilliseconds = new long[config.getQueryExecutions()];
        for(int executionCounter = 0; executionCounter < config.getQueryExecutions(); executionCounter++) {
            executionTimesInMilliseconds[executionCounter] = 
                dbHandler.getStatementExecutionTimeInMilliseconds(query, config.getQueryFetchSize(), true);
            Debugger.log("Execution (" + Integer.toString(executionCounter) + ") time: " + 
                         Long.toString(executionTimesInMilliseconds[executionCounter]) + " ms.");
        }

        // The third argument is passed as 0.
        return new QueryInfo(resultsCount, executionTimesInMilliseconds, 0);
    }
    
    /**
     * Scans the file top to bottom and takes the first line starting with queryName followed by a
     * colon. The required colon means "q1" does not match a line "q10:...".
     */
    private String getQuery(String queriesFile, String queryName) 
        throws IOException, MissingQueryException {

        BufferedReader br = new BufferedReader(new FileReader(queriesFile));
        
        String line;
        do {
            line = br.readLine();

            // Reaching end of file without a match closes the reader before throwing.
            if(line == null) {
                br.close();
                throw new MissingQueryException(queryName);
            }
       } while(!line.startsWith(queryName + ":"));

        br.close();

        // Drops the name and colon. For name "q1" and line "q1:SELECT ?x", the substring from
        // index 3 is "SELECT ?x".
        return line.substring(queryName.length() + 1);
    }
}
