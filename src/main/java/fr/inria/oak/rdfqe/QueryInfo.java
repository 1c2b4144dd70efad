package fr.inria.oak.rdfqe;

/**
 * Represents the information about a query execution.
 */
public class QueryInfo {

    /**
     * The number of results.
     */
    public final int resultsCount;
    /**
     * The execution times.
     */
    public final long[] executionTimesInMilliseconds;
    /**
     * The number of reformulations, or null if not available.
     */
    public final Integer numberOfReformulations;

    /**
     * Constructor.
     *
     * @param resultsCount
     *            The number of results.
     * @param executionTimesInMilliseconds
     *            The execution times.
     * @param numberOfReformulations
     *            The number of reformulations.
     */
    public QueryInfo(int resultsCount, long[] executionTimesInMilliseconds,
            Integer numberOfReformulations) {
        this.resultsCount = resultsCount;
        // The array is kept as passed, so it is not copied.
        this.executionTimesInMilliseconds = executionTimesInMilliseconds;
        this.numberOfReformulations = numberOfReformulations;
    }

    /**
     * Constructor without reformulation information.
     *
     * @param resultsCount
     *            The number of results.
     * @param executionTimesInMilliseconds
     *            The execution times.
     */
    public QueryInfo(int resultsCount, long[] executionTimesInMilliseconds) {
        // A null count marks that no reformulation number exists, which callers test before
        // printing it.
        this(resultsCount, executionTimesInMilliseconds, null);
    }
}
