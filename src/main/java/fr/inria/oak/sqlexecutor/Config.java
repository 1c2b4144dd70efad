package fr.inria.oak.sqlexecutor;

import fr.inria.oak.utils.Props;

import java.util.Properties;

/**
 * <code>SQLExecutor</code>'s configuration file parameters.
 * FIXME: This class should be named <code>QueryConfig</code>, because is related solely to query
 * execution.
 * TODO: Check if there is any way to minimize the number of nested classes, e.g. using 
 * JCommander's parameters classes tree.
 * 
 *
 */
public class Config extends fr.inria.oak.utils.Config {        
    /**
     * Wraps plain Properties so both constructors share the same parsing and defaults.
     */
    public Config(Properties props) {
        this(new Props(props));
    }
    
    public Config(Props props) {
        // Superclass reads the shared settings first, such as the database connection values.
        super(props);
        // Each setting falls back to its default when the property is absent.
        queryExecutions = props.getInt(QUERY_EXECUTIONS_PROPERTY_NAME, QUERY_EXECUTIONS_DEFAULT_VALUE);
        queryFetchSize = props.getInt(QUERY_FETCH_SIZE_PROPERTY_NAME, QUERY_FETCH_SIZE_DEFAULT_VALUE);
        queryFetchAttributesFlag = props.getBoolean(QUERY_FETCH_ATTRIBUTES_FLAG_PROPERTY_NAME, 
                QUERY_FETCH_ATTRIBUTES_FLAG_DEFAULT_VALUE);
        queryWarmUpCacheFlag = props.getBoolean(QUERY_WARM_UP_CACHE, QUERY_WARM_UP_CACHE_DEFAULT_VALUE);
    }
    
    /**
     * The number of times a query is executed.
     */
    private final int queryExecutions;
    /**
     * Package-visible so SqlExecutor can log the raw property value.
     */
    final static String QUERY_EXECUTIONS_PROPERTY_NAME = "query.executions"; 
    /**
     * Timed runs per statement; the warm-up run is not counted.
     */
    private final static int QUERY_EXECUTIONS_DEFAULT_VALUE = 3;
    
    /**
     * The number of rows to read when fetching the query results.
     */
    private final int queryFetchSize;
    final static String QUERY_FETCH_SIZE_PROPERTY_NAME = "query.fetch_size";
    /**
     * Passed to the database handler as the number of rows read per fetch.
     */
    private final static int QUERY_FETCH_SIZE_DEFAULT_VALUE = 100000;
    
    /**
     * Takes two values: <code>true</code> or <code>false</code>, indicating if the cursor should access
     * each single attribute for each retrieved tuple or not.
     */
    private final boolean queryFetchAttributesFlag;
    final static String QUERY_FETCH_ATTRIBUTES_FLAG_PROPERTY_NAME = "query.fetch_attributes_flag";
    /**
     * Defaults to touching every attribute of each fetched row during timed runs.
     */
    private final static boolean QUERY_FETCH_ATTRIBUTES_FLAG_DEFAULT_VALUE = true;
    
    /**
     * If <code>true</code> the query is executed a first time to make sure the cache is warmed-up.
     * This execution time is not measured.
     * 
     */
    private final boolean queryWarmUpCacheFlag;
    /**
     * Key uses a hyphen in "warm-up", unlike the other keys.
     */
    final static String QUERY_WARM_UP_CACHE = "query.warm-up_cache_flag";
    /**
     * Defaults to an untimed first run before measuring.
     */
    private final static boolean QUERY_WARM_UP_CACHE_DEFAULT_VALUE = true;
    
    /**
     * @return the queryExecutions
     */
    public int getQueryExecutions() {
        return queryExecutions;
    }

    /**
     * @return the queryFetchSize
     */
    public int getQueryFetchSize() {
        return queryFetchSize;
    }

    /**
     * @return the queryFetchAttributesFlag
     */
    public boolean getQueryFetchAttributesFlag() {
        return queryFetchAttributesFlag;
    }

    /**
     * @return the queryWarmUpCacheFlag
     */
    public boolean getQueryWarmUpCacheFlag() {
        return queryWarmUpCacheFlag;
    }
    
    
}
