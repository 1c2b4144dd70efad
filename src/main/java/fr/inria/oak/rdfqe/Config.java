/*
 * Holds the settings of the RDF query executor, read from properties on top of the connection
 * settings supplied by the base configuration. Most values get defaults: table names, query
 * syntax, three executions, fetch sizes of 100000 and 1000000, a non-distinct main query and one
 * fragmentation thread. The constructor also builds the data source and the engine-specific SQL
 * translator once, so getDataSource and getTranslator return those same instances afterwards. An
 * unsupported database engine makes the constructor throw. The query syntax is stored as text and
 * converted to SqlSyntax each time it is read.
 */
package fr.inria.oak.rdfqe;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.sqlt.DB2Translator;
import fr.inria.oak.sqlt.MySQLTranslator;
import fr.inria.oak.sqlt.PostgresqlTranslator;
import fr.inria.oak.sqlt.SQLTranslator;
import fr.inria.oak.utils.Props;

import java.util.Properties;

/**
 * The inherited getters supply engine, host, port, database name, user and password.
 */
public class Config extends fr.inria.oak.utils.Config {

    private final String triplesTableName;
    private final String encodedTriplesTableName;
    private final String dictionaryTableName;
    private final String querySyntax;
    private final int queryExecutions;
    private final int queryFetchSize;
    private final boolean queryDecodeResults;
    private final int dictionaryFetchSize;
    private final boolean sqlTranslatorMainQueryDistinctFlag;
    private final String outputDirectory;
    private final String rdfsFile;
    private final String datasetName;

    /**
     * Read from input.queries with no default value.
     */
    private final String queriesFile;

    // Number of threads used by the fragmentation algorithm
    private final int fragmentationAlgorithmThreads;

    /**
     * Created once in the constructor and shared by every caller of getDataSource.
     */
    private final DataSource ds;
    private final SQLTranslator sqlTranslator;

    /**
     * Creates a new Config using a Java Properties instance.
     * 
     * @param props
     *            the Properties to be used
     * @throws UnsupportedDatabaseEngineException
     *             if the configured database engine is not supported
     */
    public Config(Properties props) throws UnsupportedDatabaseEngineException {
        // Wraps the plain Properties so both constructors read values the same way.
        this(new Props(props));
    }

    /**
     * Creates a new Config using a custom properties instance.
     * 
     * @param props
     *            the properties to be used
     * @throws UnsupportedDatabaseEngineException
     *             if the configured database engine is not supported
     */
    public Config(Props props) throws UnsupportedDatabaseEngineException {
        // The base constructor runs first, so the inherited connection getters used further down
        // already hold their values.
        super(props);
        this.triplesTableName = props.getString(
                "database.triples_table_name", "triples");
        this.encodedTriplesTableName = props.getString(
                "database.encoded_triples_table_name", "encoded_triples");
        this.dictionaryTableName = props.getString(
                "database.dictionary_table_name", "dictionary");
        this.querySyntax = props.getString("query.syntax",
                "CTE_JOINED_REFORMULATIONS");
        // For example, a file without query.executions yields 3, and one without
        // fragmentation_algorithm.threads yields 1.
        this.queryExecutions = props.getInt("query.executions", 3);
        this.queryDecodeResults = props.getBoolean("query.decode_results", true);
        this.queryFetchSize = props.getInt("query.fetch_size", 100000); 
        this.dictionaryFetchSize = props.getInt("dictionary.fetch_size", 1000000);
        this.sqlTranslatorMainQueryDistinctFlag = props.getBoolean(
                "query.main_query_distinct_flag", false);
        this.outputDirectory = props.getString("output.directory");
        this.datasetName = props.getString("dataset.name");
        this.rdfsFile = props.getString("input.rdfs");
        this.queriesFile = props.getString("input.queries");
        this.fragmentationAlgorithmThreads = props.getInt(
                "fragmentation_algorithm.threads", 1);
        // Fails with UnsupportedDatabaseEngineException for an engine the factory does not
        // support.
        this.ds = DataSourceFactory.createDataSource(
                getDatabaseEngine(),
                getDatabaseHost(),
                getDatabasePort(),
                getDatabaseName(),
                getDatabaseUser(),
                getDatabasePassword());
        // Cached here; later calls to createTranslator build a fresh instance instead of returning
        // this one.
        this.sqlTranslator = createTranslator();
    }

    public DataSource getDataSource() {
        return this.ds;
    }

    public SQLTranslator getTranslator() {
        return this.sqlTranslator;
    }

    /**
     * Picks the translator from the inherited engine value: PostgreSQL, DB2 and MySQL each get
     * their own class, Virtuoso gets null, and any other engine throws.
     */
    public SQLTranslator createTranslator()
            throws UnsupportedDatabaseEngineException {
        switch (getDatabaseEngine()) {
        case POSTGRESQL:
            return new PostgresqlTranslator();
        case DB2:
            return new DB2Translator();
        case MYSQL:
            return new MySQLTranslator();
        case VIRTUOSO:
            // Callers of getTranslator therefore get null when the engine is Virtuoso.
            return null; // no SQL translator for Virtuoso
        default:
            throw new UnsupportedDatabaseEngineException(getDatabaseEngine());
        }
    }

    public String getTriplesTableName() {
        return triplesTableName;
    }

    public String getEncodedTriplesTableName() {
        return encodedTriplesTableName;
    }

    public String getDictionaryTableName() {
        return dictionaryTableName;
    }

    /**
     * Converts the stored text on every call, so an unknown syntax name only shows up when this
     * getter is used.
     */
    public SqlSyntax getQuerySyntax() {
        return SqlSyntax.valueOf(querySyntax);
    }

    public int getQueryExecutions() {
        return queryExecutions;
    }

    public boolean getQueryDecodeResults() {
        return queryDecodeResults;
    }

    public int getQueryFetchSize() {
        return queryFetchSize;
    }

    public int getDictionaryFetchSize() {
        return dictionaryFetchSize;
    }

    public boolean getSqlTranslatorMainQueryDistinctFlag() {
        return sqlTranslatorMainQueryDistinctFlag;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public String getRdfsFile() {
        return rdfsFile;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getQueriesFile() {
        return queriesFile;
    }
    
    public int getFragmentationAlgorithmThreads() {
        return fragmentationAlgorithmThreads;
    }
}
