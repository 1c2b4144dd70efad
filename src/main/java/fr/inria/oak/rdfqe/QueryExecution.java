package fr.inria.oak.rdfqe;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.qf.IntFragmentation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Represents the execution results of an RDB query and the metadata of the
 * execution. It can be saved to file as JSON and loaded back.
 */
public class QueryExecution {

    /**
     * Character set used by file readers and writers (only UTF-8 is used).
     */
    private static final Charset CHARSET = Charsets.UTF_8;

    /**
     * The database engine that was used for the execution of the query.
     */
    public final DatabaseEngine engine;
    /**
     * The SQL syntax used for the translation of the query into SQL.
     */
    public final SqlSyntax sqlSyntax;
    /**
     * The dataset against which the query was evaluated.
     */
    public final String dataset;
    /**
     * The file name of the query, without including the directory path (this
     * file name can also be used as query identifier).
     */
    public final String queryName;
    /**
     * The SQL query that was evaluated.
     */
    public final String sql;
    /**
     * The fragmentation configuration.
     */
    public final IntFragmentation fragmentation;
    /**
     * The execution times for each query execution (needed to calculate the
     * average execution time).
     */
    private final long[] queryExecutionTimesInMilliseconds;
    /**
     * The number (count) of the query results.
     */
    public final Integer numberOfResults;
    /**
     * The number of query reformulations.
     */
    public final int numberOfReformulations;
    /**
     * Indicates query with unknown constants.
     */
    public final boolean queryWithUnknownCostants;

    /**
     * Constructs a new QueryExecution instance.
     *
     * @param engine
     *            the database engine that was used for the execution of the
     *            query
     * @param sqlSyntax
     *            the SQL syntax used for the translation of the query into SQL
     * @param dataset
     *            the dataset against which the query was evaluated
     * @param queryName
     *            the file name of the query, without including the directory
     *            path (this file name can also be used as query identifier)
     * @param sql
     *            the SQL query that was evaluated
     * @param fragmentation
     *            the fragmentation configuration
     * @param queryExecutionTimesInMilliseconds
     *            the execution times for each query execution (needed to
     *            calculate the average execution time)
     * @param numberOfResults
     *            the number (count) of the query results
     * @param numberOfReformulations
     *            the number of query reformulations
     * @param queryWithUnknownCostants
     *            whether the query contains unknown constants
     */
    private QueryExecution(DatabaseEngine engine, SqlSyntax sqlSyntax,
            String dataset, String queryName, String sql,
            IntFragmentation fragmentation,
            long[] queryExecutionTimesInMilliseconds, int numberOfResults,
            int numberOfReformulations, boolean queryWithUnknownCostants) {
        this.engine = engine;
        this.sqlSyntax = sqlSyntax;
        this.dataset = dataset;
        this.queryName = queryName;
        this.sql = sql;
        this.fragmentation = fragmentation;
        // The array is stored as given, so later changes by the caller show up in the average and
        // in the JSON output.
        this.queryExecutionTimesInMilliseconds = queryExecutionTimesInMilliseconds;
        // The int is boxed into an Integer field, so after construction this field is never null,
        // though a JSON file without the field would leave it null when read back.
        this.numberOfResults = numberOfResults;
        this.numberOfReformulations = numberOfReformulations;
        this.queryWithUnknownCostants = queryWithUnknownCostants;
    }

    /**
     * Constructs a new QueryExecution instance.
     *
     * @param engine
     *            the database engine that was used for the execution of the
     *            query
     * @param sqlSyntax
     *            the SQL syntax used for the translation of the query into SQL
     * @param dataset
     *            the dataset against which the query was evaluated
     * @param queryName
     *            the file name of the query, without including the directory
     *            path (this file name can also be used as query identifier)
     * @param sql
     *            the SQL query that was evaluated
     * @param fragmentation
     *            the fragmentation configuration
     * @param queryExecutionTimesInMilliseconds
     *            the execution times for each query execution (needed to
     *            calculate the average execution time)
     * @param numberOfResults
     *            the number (count) of the query results
     * @param numberOfReformulations
     *            the number of query reformulations
     */
    public QueryExecution(DatabaseEngine engine, SqlSyntax sqlSyntax,
            String dataset, String queryName, String sql,
            IntFragmentation fragmentation,
            long[] queryExecutionTimesInMilliseconds, int numberOfResults,
            int numberOfReformulations) {
        // Forwards false, so executions built here always print their reformulation count.
        this(engine, sqlSyntax, dataset, queryName, sql, fragmentation,
                queryExecutionTimesInMilliseconds, numberOfResults,
                numberOfReformulations, false);
    }

    /**
     * Constructs a new QueryExecution instance. This constructor indicates a
     * query with unknown constants.
     *
     * @param engine
     *            the database engine that was used for the execution of the
     *            query
     * @param sqlSyntax
     *            the SQL syntax used for the translation of the query into SQL
     * @param dataset
     *            the dataset against which the query was evaluated
     * @param queryName
     *            the file name of the query, without including the directory
     *            path (this file name can also be used as query identifier)
     * @param fragmentation
     *            the fragmentation configuration
     * @param queryExecutionTimesInMilliseconds
     *            the execution times for each query execution (needed to
     *            calculate the average execution time)
     */
    public QueryExecution(DatabaseEngine engine, SqlSyntax sqlSyntax,
            String dataset, String queryName, IntFragmentation fragmentation,
            long[] queryExecutionTimesInMilliseconds) {
        // The SQL is null and both counts are 0, because no SQL is run for a query whose constants
        // are not in the dictionary; toString(true) then prints "SQL: null".
        this(engine, sqlSyntax, dataset, queryName, null, fragmentation,
                queryExecutionTimesInMilliseconds, 0, 0, true);
    }

    /**
     * Calculates the average execution time of the query.
     *
     * @return The average execution time.
     */
    public final double getQueryExecutionAverageTimeInMilliseconds() {
        // The sum is kept in a long; millisecond times would need to be enormous before it
        // overflows.
        long sumOfExecutionTimesInMilliseconds = 0;

        for (long executionTimeInMilliseconds : queryExecutionTimesInMilliseconds) {
            sumOfExecutionTimesInMilliseconds += executionTimeInMilliseconds;
        }

        // An empty times array gives 0.0 / 0.0, which is NaN rather than an exception; for example
        // {10, 20, 40} gives 70 / 3 = 23.33.
        return (double) sumOfExecutionTimesInMilliseconds
                / (double) queryExecutionTimesInMilliseconds.length;
    }

    @Override
    public String toString() {

        return toString(true);
    }

    /**
     * Returns a string representation of this object. The string contains all
     * the object fields, including the calculated average query execution time.
     *
     * @param includeSql
     *            a boolean that indicates whether the SQL string will be
     *            included
     * @return a string containing all the fields of this object
     */
    public String toString(boolean includeSql) {
        // Throws NullPointerException if the engine or the SQL syntax is null, which can happen
        // for an instance read from JSON that lacks those fields.
        String string = "Engine: " + engine.toString() + "\n" + "SQL syntax: "
                + sqlSyntax.toString() + "\n" + "Dataset: " + dataset + "\n"
                + "Query: " + queryName + "\n";

        // The reformulation count is left out for queries with unknown constants because it is
        // always 0 for them and means nothing.
        if (!queryWithUnknownCostants) {
            string += "Number of reformulations: "
                    + Integer.toString(numberOfReformulations) + "\n";
        }

        string += "Query execution times (ms): "
                + Arrays.toString(queryExecutionTimesInMilliseconds) + "\n"
                + "Query execution average time (ms): "
                + getQueryExecutionAverageTimeInMilliseconds() + "\n"
                + "Number of results: " + Integer.toString(numberOfResults)
                + "\n";

        if (includeSql) {
            // Only the SQL is optional; every other field is always printed.
            string += "SQL: " + sql;
        }

        return string;
    }

    /**
     * Creates a relative (to a directory path) file name for the current query
     * execution. Uses the static method
     * {@link #getOutputFileName(String, DatabaseEngine, String, SqlSyntax)}.
     *
     * @return A relative file name string.
     */
    public String getOutputFileName() {
        // The file name depends only on the dataset, engine, query name and SQL syntax, so two
        // executions that differ only in fragmentation or times write to the same file.
        return getOutputFileName(dataset, engine, queryName, sqlSyntax);
    }

    /**
     * Serializes the current query execution metadata and writes them to file.
     *
     * @param outputDirectory
     *            the directory where the execution file will be created
     * @throws IOException
     */
    public void write(String outputDirectory) throws IOException {

        writeExecution(outputDirectory, this);
    }

    /**
     * Serializes the given query execution metadata and writes them to file.
     *
     * @param outputDirectory
     *            the directory where the execution file will be created
     * @param execution
     *            the query execution instance to be serialized
     * @throws IOException
     */
    public static void writeExecution(String outputDirectory,
            QueryExecution execution) throws IOException {
        // Gson serializes all fields, including the private times array, so the average can be
        // recomputed after reading.
        Gson gson = new Gson();
        String json = gson.toJson(execution);
        // The directory and file name are joined by plain concatenation, so outputDirectory must
        // end with a path separator; otherwise the directory name becomes a prefix of the file
        // name. An existing file is overwritten.
        Files.write(json, new File(outputDirectory
                + execution.getOutputFileName()), CHARSET);
    }

    /**
     * Reads the query execution metadata from file and deserializes them into
     * an instance of the QueryExecution class.
     *
     * @param file
     *            the file from which the execution metadata will be read
     * @return an instance of the QueryExecution class with its fields set from
     *         the execution file
     * @throws IOException
     */
    public static QueryExecution readExecution(File file) throws IOException {
        Gson gson = new Gson();
        String json = Files.toString(file, CHARSET);
        // Gson builds the instance without going through these constructors, so fields missing
        // from the JSON stay null, 0 or false.
        Type type = new TypeToken<QueryExecution>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Creates a relative (to a directory path) file name using the query
     * execution information provided by the parameters.
     *
     * The file name uses the following convention:
     * 'dataset.engine.query.sql-syntax.out'. A dot (.) character is used as a
     * separator.
     *
     * @param engine
     *            the database engine that was used for the execution of the
     *            query
     * @param sqlSyntax
     *            the SQL syntax used for the translation of the query into SQL
     * @param dataset
     *            the dataset against which the query was evaluated
     * @param queryName
     *            the file name of the query, without including the directory
     *            path (this file name can also be used as query identifier)
     * @return A relative file name string.
     */
    public static String getOutputFileName(String dataset,
            DatabaseEngine engine, String queryName, SqlSyntax sqlSyntax) {
        // The dot is also the separator when parsing, so a dataset or query name containing a dot,
        // such as "q1.rq", gives more than five parts, and the getters below reject that name.
        return dataset + "." + engine.toString() + "." + queryName + "."
                + sqlSyntax.toString() + ".out";
    }

    /**
     * Gets the dataset that was used in the creation of the given output file
     * name. Uses the private static method
     * {@link #getOutputFileNameParts(String)}.
     *
     * @param outputFileName
     *            The output file (without the path).
     * @return The dataset that was used by the query process.
     */
    public static String getDataset(String outputFileName) {
        return getOutputFileNameParts(outputFileName)[0];
    }

    /**
     * Gets the database engine that was used in the creation of the given
     * output file name. Uses the private static method
     * {@link #getOutputFileNameParts(String)}.
     *
     * @param outputFileName
     *            The output file (without the path).
     * @return The database engine that was used for query processing.
     */
    public static DatabaseEngine getDatabaseEngine(String outputFileName) {
        // valueOf needs the exact enum constant name and throws IllegalArgumentException
        // otherwise; it matches only if DatabaseEngine.toString returns that name.
        return DatabaseEngine.valueOf(getOutputFileNameParts(outputFileName)[1]);
    }

    /**
     * Gets the query that was used in the creation of the given output file
     * name. Uses the private static method
     * {@link #getOutputFileNameParts(String)}.
     *
     * @param outputFileName
     *            The output file (without the path).
     * @return The query file name (without the path).
     */
    public static String getQueryName(String outputFileName) {
        return getOutputFileNameParts(outputFileName)[2];
    }

    /**
     * Gets the SQL syntax that was used in the creation of the given output
     * file name. Uses the private static method
     * {@link #getOutputFileNameParts(String)}.
     *
     * @param outputFileName
     *            The output file (without the path).
     * @return The SQL syntax that was used for query processing.
     */
    public static SqlSyntax getSqlSyntax(String outputFileName) {
        // Same rule as for the engine: SqlSyntax.toString must return the constant name for this
        // to read back.
        return SqlSyntax.valueOf(getOutputFileNameParts(outputFileName)[3]);
    }

    /**
     * Splits an execution output file name into its parts (the different query
     * execution parameters).
     *
     * @param outputFileName
     *            the output file (without the path) to be parsed
     * @return An array of strings containing: 1) the dataset that was used by
     *         the query process, 2) the database engine that was used for query
     *         processing, 3) the query file name (without the path), 4) the
     *         SQL syntax that was used for query processing, and 5) the file
     *         extension.
     */
    private static String[] getOutputFileNameParts(String outputFileName) {
        // split drops trailing empty strings, so a name ending in a dot counts fewer parts.
        String[] parts = outputFileName.split("\\.");
        // Exactly five parts are expected: dataset, engine, query, syntax and the "out" extension.
        // The extension itself is not checked.
        if (parts.length != 5) {
            throw new IllegalArgumentException(
                    "The ouput file name is not valid.");
        }
        return parts;
    }
}
