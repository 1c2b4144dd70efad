package fr.inria.oak.fqe;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.IntFragmentation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

/**
 * A holder class for a query execution.
 */
public class QueryExecution {

    /**
     * The default charset
     */
    private static final Charset CHARSET = Charsets.UTF_8;

    /** The fragmentation algorithm */
    public final FragmentationAlgorithm algorithm;
    
    /** The database engine */
    public final DatabaseEngine engine;
    
    /** The sql syntax */
    public final SqlSyntax sqlSyntax;
    
    /** The dataset name */
    public final String dataset;

    /** The query name */
    public final String queryName;

    /** The cost function used */
    public final CostFunctions costFunction;

    /** The name of the cost module constants used */
    public final String costModelConstantsName;

    /** The SQL query that has been fragmented, reformulated and executed */
    public final String sql;

    /** The fragmentation result */
    public final IntFragmentation fragmentation;

    /** The time in milliseconds spent to find the fragmentation */
    public final long fragmentationTimeInMilliseconds;

    /** The fragmentation algorithm progression */
    public final Map<Long, Double> fragmentationProgression;

    /** The number of evaluated fragmentations */
    public final int fragmentationAnalysedFragmentations;
    
    /** The time in milliseconds spent to reformulate the query */
    public final long reformulatorTimeInMilliseconds;

    /** The time in milliseconds spent on query cost estimation */
    public final long cardinalityEstimatorTimeInMilliseconds;

    /** The time in milliseconds of query execution */
    private final long[] queryExecutionTimesInMilliseconds;

    /** The number of query results */
    public final Integer numberOfResults;

    /** The number of reformulations needed */
    public final int numberOfReformulations;

    /**
     * Is the query using unkown constants
     */
    public final boolean queryWithUnknownCostants;

    /**
     * @param algorithm the fragmentation algorithm
     * @param engine the database engine
     * @param sqlSyntax the sql syntax
     * @param dataset the dataset name
     * @param queryName the query name
     * @param sql the SQL query that has been fragmented, reformulated and 
     * executed
     * @param fragmentation the fragmentation result
     * @param fragmentationTimeInMilliseconds the time in milliseconds spent to
     * find the fragmentation
     * @param fragmentationProgression the fragmentation progression
     * @param fragmentationAnalysedFragmentations the number of analysed 
     * fragmentations
     * @param reformulatorTimeInMilliseconds the time in milliseconds spent to 
     * reformulate the query
     * @param cardinalityEstimatorTimeInMilliseconds the time in milliseconds 
     * spent on query cost estimation
     * @param queryExecutionTimesInMilliseconds the time in milliseconds of 
     * query execution
     * @param numberOfResults the number of query results
     * @param numberOfReformulations the number of reformulations needed
     * @param costFunction the cost function used
     * @param costModelConstantsName the name of the cost module constants used
     * @param queryWithUnknownCostants true if the query has unknown constants
     */
    private QueryExecution(
            FragmentationAlgorithm algorithm, DatabaseEngine engine,
            SqlSyntax sqlSyntax, String dataset, String queryName, String sql,
            IntFragmentation fragmentation,
            long fragmentationTimeInMilliseconds,
            Map<Long, Double> fragmentationProgression,
            int fragmentationAnalysedFragmentations,
            long reformulatorTimeInMilliseconds,
            long cardinalityEstimatorTimeInMilliseconds,
            long[] queryExecutionTimesInMilliseconds, int numberOfResults,
            int numberOfReformulations, final CostFunctions costFunction,
            final String costModelConstantsName,
            final boolean queryWithUnknownCostants) {
        this.algorithm = algorithm;
        this.engine = engine;
        this.sqlSyntax = sqlSyntax;
        this.dataset = dataset;
        this.queryName = queryName;
        this.sql = sql;
        this.fragmentation = fragmentation;
        this.fragmentationTimeInMilliseconds = fragmentationTimeInMilliseconds;
        this.fragmentationProgression = fragmentationProgression;
        this.fragmentationAnalysedFragmentations =
                fragmentationAnalysedFragmentations;
        this.reformulatorTimeInMilliseconds = reformulatorTimeInMilliseconds;
        this.cardinalityEstimatorTimeInMilliseconds =
                cardinalityEstimatorTimeInMilliseconds;
        // The array reference is kept as given, so later changes by the caller show up in the
        // average and in toString.
        this.queryExecutionTimesInMilliseconds =
                queryExecutionTimesInMilliseconds;
        // The int is boxed here; numberOfResults is never null unless it is loaded from JSON that
        // lacks it.
        this.numberOfResults = numberOfResults;
        this.numberOfReformulations = numberOfReformulations;
        this.costFunction = costFunction;
        this.costModelConstantsName = costModelConstantsName;
        this.queryWithUnknownCostants = queryWithUnknownCostants;
    }
    
    /**
     * @param algorithm the fragmentation algorithm
     * @param engine the database engine
     * @param sqlSyntax the sql syntax
     * @param dataset the dataset name
     * @param queryName the query name
     * @param sql the SQL query that has been fragmented, reformulated and 
     * executed
     * @param fragmentation the fragmentation result
     * @param fragmentationTimeInMilliseconds the time in milliseconds spent to
     * find the fragmentation
     * @param fragmentationProgression the fragmentation progression
     * @param fragmentationAnalysedFragmentations the number of analysed 
     * fragmentations
     * @param reformulatorTimeInMilliseconds the time in milliseconds spent to 
     * reformulate the query
     * @param cardinalityEstimatorTimeInMilliseconds the time in milliseconds 
     * spent on query cost estimation
     * @param queryExecutionTimesInMilliseconds the time in milliseconds of 
     * query execution
     * @param numberOfResults the number of query results
     * @param numberOfReformulations the number of reformulations needed
     * @param costFunction the cost function used
     * @param costModelConstantsName the name of the cost module constants used
     */
    public QueryExecution(
            FragmentationAlgorithm algorithm, DatabaseEngine engine,
            SqlSyntax sqlSyntax, String dataset, String queryName, String sql,
            IntFragmentation fragmentation,
            long fragmentationTimeInMilliseconds,
            Map<Long, Double> fragmentationProgression,
            int fragmentationAnalysedFragmentations,
            long reformulatorTimeInMilliseconds,
            long cardinalityEstimatorTimeInMilliseconds,
            long[] queryExecutionTimesInMilliseconds, int numberOfResults,
            int numberOfReformulations, final CostFunctions costFunction,
            final String costModelConstantsName) {
        // Executions built here always have the unknown-constants flag false, so toString will
        // dereference the fragmentation and the progression. Both must be non-null.
        this(algorithm, engine, sqlSyntax, dataset, queryName, sql, fragmentation,
                fragmentationTimeInMilliseconds, fragmentationProgression,
                fragmentationAnalysedFragmentations,
                reformulatorTimeInMilliseconds,
                cardinalityEstimatorTimeInMilliseconds,
                queryExecutionTimesInMilliseconds, numberOfResults,
                numberOfReformulations, costFunction, costModelConstantsName, false);
    }

    /**
     * @param algorithm the fragmentation algorithm
     * @param engine the database engine
     * @param sqlSyntax the sql syntax
     * @param dataset the dataset name
     * @param queryName the query name
     * @param queryExecutionTimesInMilliseconds the time in milliseconds of
     * query execution
     * @param costFunction the cost function used
     * @param costModelConstantsName the name of the cost module constants used
     */
    public QueryExecution(
            FragmentationAlgorithm algorithm, DatabaseEngine engine,
            SqlSyntax sqlSyntax, String dataset, String queryName,
            long[] queryExecutionTimesInMilliseconds,
            final CostFunctions costFunction,
            final String costModelConstantsName) {
        // This is used when the query has unknown constants. The SQL, fragmentation and
        // progression are null, and the counters and times are 0. The flag is set to true so that
        // toString never reads those null fields.
        this(algorithm, engine, sqlSyntax, dataset, queryName, null, null, 0, null, 0,
                0, 0, queryExecutionTimesInMilliseconds, 0, 0, costFunction, costModelConstantsName, true);
    }

    /**
     * @param algorithm the fragmentation algorithm
     * @param fragmentationTimeInMilliseconds the time in milliseconds spent to
     * find the fragmentation
     * @param fragmentationProgression the fragmentation progression
     * @param fragmentationAnalysedFragmentations the number of analysed 
     * fragmentations
     * @param reformulatorTimeInMilliseconds the time in milliseconds spent to
     * reformulate the query
     * @param cardinalityEstimatorTimeInMilliseconds the time in milliseconds 
     * spent on query cost estimation
     * @param costFunction the cost function used
     * @param fragmentationConstantsName the name of the cost module constants 
     * @param execution used to instanciate parameters not overrided here.
     */
    public QueryExecution(
            FragmentationAlgorithm algorithm,
            long fragmentationTimeInMilliseconds,
            Map<Long, Double> fragmentationProgression,
            int fragmentationAnalysedFragmentations,
            long reformulatorTimeInMilliseconds,
            long cardinalityEstimatorTimeInMilliseconds,
            final CostFunctions costFunction,
            final String fragmentationConstantsName,
            final QueryExecution execution) {
        // This replaces only the fragmentation results and the cost settings. Everything else,
        // including the unknown-constants flag, comes from execution, which must not be null. The
        // times array is shared with execution, not copied.
        this(algorithm, execution.engine, execution.sqlSyntax, execution.dataset,
                execution.queryName, execution.sql, execution.fragmentation,
                fragmentationTimeInMilliseconds, fragmentationProgression,
                fragmentationAnalysedFragmentations,
                reformulatorTimeInMilliseconds,
                cardinalityEstimatorTimeInMilliseconds,
                execution.queryExecutionTimesInMilliseconds,
                execution.numberOfResults,
                execution.numberOfReformulations,
                costFunction, fragmentationConstantsName, 
                execution.queryWithUnknownCostants);
    }
    
    /**
     * Calculate the average execution time
     * 
     * @return the execution time average in milliseconds
     */
    public final double getQueryExecutionAverageTimeInMilliseconds() {
        long sumOfExecutionTimesInMilliseconds = 0;
        for (final long executionTimeInMilliseconds : queryExecutionTimesInMilliseconds) {
            sumOfExecutionTimesInMilliseconds += executionTimeInMilliseconds;
        }
        // An empty times array gives 0.0 / 0, which is NaN, and a null array throws. For example,
        // {10, 20, 40} gives 70 / 3 ≈ 23.33 ms. The sum is a long, so the totals are not cut off
        // before the division.
        return (double) sumOfExecutionTimesInMilliseconds / queryExecutionTimesInMilliseconds.length;
    }
    
    
    @Override
    public String toString() {
        return toString(true);
    }
    
    /**
     * @param printSQL if true the executed sql is also printed
     * @return a string representation
     */
    public String toString(final boolean printSQL) {
        // The algorithm, engine and SQL syntax must be non-null in every execution, since toString
        // is called on each of them without a check.
        String toString = "Algorithm: " + algorithm.toString() + "\n"
                + "Engine: " + engine.toString() + "\n"
                + "SQL syntax: " + sqlSyntax.toString() + "\n"
                + "Dataset: " + dataset + "\n"
                + "Query: " + queryName + "\n";
        // This guard is what keeps the null fragmentation and progression of an unknown-constants
        // execution from being dereferenced. Anything added inside it must tolerate that case
        // being skipped, and anything added outside it must tolerate those nulls.
        if (!queryWithUnknownCostants) {
            toString += "Fragmentation: " + fragmentation.toString() + "\n"
                    + "Fragmentation execution time (ms): " + Long.toString(fragmentationTimeInMilliseconds) + "\n"
                    + "Fragmentation analysed states: " + Integer.toString(fragmentationAnalysedFragmentations) + "\n"
                    + "Fragmentation progression (timestamp => cost): " + fragmentationProgression.toString() + "\n"
                    + "Fragmentation cost function: " + costFunction.toString() + "\n";
            // The constants name is printed only for the cost model, yet it is always part of the
            // output file name.
            if (costFunction == CostFunctions.COST_MODEL) {
                toString += "Fragmentation constants name: " + costModelConstantsName + "\n";
            }
            toString += "Reformulator execution time (ms): " + Long.toString(reformulatorTimeInMilliseconds) + "\n"
                    + "Cardinality estimator execution time (ms): " + Long.toString(cardinalityEstimatorTimeInMilliseconds) + "\n"
                    + "Number of reformulations: " + Integer.toString(numberOfReformulations) + "\n";
        }
        // This part is printed in both cases, so the times array must be non-null even for an
        // unknown-constants execution.
        toString += "Query execution times (ms): " + Arrays.toString(queryExecutionTimesInMilliseconds) + "\n"
                    + "Query execution average time (ms): " + getQueryExecutionAverageTimeInMilliseconds() + "\n"
                    + "Number of results: " + Integer.toString(numberOfResults) + "\n";
        // In an unknown-constants execution the SQL is null and prints as "null".
        if (printSQL) {
            toString += "SQL: " + sql;
        }
        return toString;
    }

    /**
     * @return the output file name for this execution. Structured as follow:
     * AAAA.BBBB.CCCC.DDDD.EEEE.FFFF.GGGG.out with:
     * <ul>
     *  <li> AAAA algorithm name 
     *  <li> BBBB dataset name
     *  <li> CCCC database engine
     *  <li> DDDD cost function
     *  <li> EEEE cost model constants name
     *  <li> FFFF query name
     *  <li> GGGG SQL-syntax
     * </ul> 
     */
    public String getOutputFileName() {
        return getOutputFileName(algorithm, dataset, engine, queryName,
                sqlSyntax, costFunction, costModelConstantsName);
    }

    /**
     * Write a query execution to a file in the specified directory
     * 
     * @param outputDirectory the directory where to write the execution file
     */
    public void write(String outputDirectory) throws IOException {
        writeExecution(outputDirectory, this);
    }
    
    /**
     * Write an execution to a specified file
     * @param outputDirectory the directory where to write the execution file
     * @param execution the exeution to write
     */
    public static void writeExecution(
            String outputDirectory,
            final QueryExecution execution) throws IOException {
        // Gson serializes the instance fields, including the private execution-times array. The
        // static CHARSET is skipped because Gson excludes static fields by default.
        Gson gson = new Gson();
        final String json = gson.toJson(execution);
        // The directory and file name are joined with no separator, so outputDirectory must
        // already end with one. An existing file with the same name is overwritten, so two
        // executions that differ only in fields outside the name replace each other.
        Files.write(
                json,
                new File(outputDirectory + execution.getOutputFileName()),
                CHARSET);
    }
    
    /**
     * Reads and load a query execution from a given file.
     * 
     * @param executionFile the execution file
     * @return the query execution loaded from a file
     */
    public static QueryExecution readExecution(File executionFile) throws IOException {
        // No constructor of this class runs on load, so the defaults set by the delegating
        // constructors are not applied. Every field, including the unknown-constants flag, comes
        // only from the JSON.
        Gson gson = new Gson();
        final String json = Files.toString(executionFile, CHARSET);
        Type type = new TypeToken<QueryExecution>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * @param algorithm the fragmentation algorithm
     * @param dataset the dataset name
     * @param engine the database engine
     * @param queryName the query name
     * @param sqlSyntax the sql syntax
     * @param costFunction the cost function used
     * @param costModelConstantsName the name of the cost module constants used
     * @return the output file name for this execution. Structured as follow:
     * AAAA.BBBB.CCCC.DDDD.EEEE.FFFF.GGGG.out with:
     * <ul>
     *  <li> AAAA algorithm name
     *  <li> BBBB dataset name
     *  <li> CCCC database engine
     *  <li> DDDD cost function
     *  <li> EEEE cost model constants name
     *  <li> FFFF query name
     *  <li> GGGG SQL-syntax
     * </ul> 
     */
    public static String getOutputFileName(
            final FragmentationAlgorithm algorithm,
            final String dataset,
            final DatabaseEngine engine,
            final String queryName,
            final SqlSyntax sqlSyntax,
            final CostFunctions costFunction,
            final String costModelConstantsName) {
        // The order of the parts must match the indexes used by the getters below: algorithm 0,
        // dataset 1, engine 2, cost function 3, constants name 4, query 5, SQL syntax 6. A null
        // constants name is written as the text "null".
        return algorithm.toString() + "."
                + dataset + "."
                + engine.toString() + "."
                + costFunction.toString() + "."
                + costModelConstantsName + "."
                + queryName + "."
                + sqlSyntax.toString() + ".out";
    }

    /**
     * @param outputFileName the name of the output file
     */
    public static FragmentationAlgorithm getAlgorithm(final String outputFileName) {
        // Enum valueOf accepts only the exact constant name. Parsing therefore round-trips only if
        // the enum's toString, used when building the name, returns that name; otherwise it throws
        // IllegalArgumentException.
        return FragmentationAlgorithm.valueOf(getOutputFileNameParts(outputFileName)[0]);
    }
    
    /**
     * @param outputFileName the name of the output file
     */
    public static String getDataset(final String outputFileName) {
        return getOutputFileNameParts(outputFileName)[1];
    }
    
    /**
     * @param outputFileName the name of the output file
     */
    public static DatabaseEngine getDatabaseEngine(final String outputFileName) {
        return DatabaseEngine.valueOf(getOutputFileNameParts(outputFileName)[2]);
    }
    
    /**
     * @param outputFileName the name of the output file
     */
    public static CostFunctions getCostFunction(final String outputFileName) {
        return CostFunctions.valueOf(getOutputFileNameParts(outputFileName)[3]);
    }
    
    /**
     * @param outputFileName the name of the output file
     */
    public static String getCostModelConstantsName(final String outputFileName) {
        return getOutputFileNameParts(outputFileName)[4];
    }
    
    /**
     * @param outputFileName the name of the output file
     */
    public static String getQueryName(final String outputFileName) {
        return getOutputFileNameParts(outputFileName)[5];
    }

    /**
     * @param outputFileName the name of the output file
     */
    public static SqlSyntax getSqlSyntax(final String outputFileName) {
        return SqlSyntax.valueOf(getOutputFileNameParts(outputFileName)[6]);
    }
    
    /**
     * @param outputFileName the name of the output file
     * @return the parts of the output file name
     */
    private static String[] getOutputFileNameParts(final String outputFileName) {
        // The name is split on every literal dot and must give exactly eight parts: seven fields
        // plus the trailing "out". A dataset, query or constants name that contains a dot
        // therefore makes its own file name unreadable here.
        String[] parts = outputFileName.split("\\.");
        if (parts.length != 8) {
            throw new IllegalArgumentException("The ouput file name is not valid.");
        }
        return parts;
    }
    
}
