package fr.inria.oak.qf;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.qf.costmodel.CostModel;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.sqlt.DB2Translator;
import fr.inria.oak.sqlt.MySQLTranslator;
import fr.inria.oak.sqlt.PostgresqlTranslator;
import fr.inria.oak.sqlt.SQLTranslator;
import fr.inria.oak.utils.Props;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Class that groups common global configuration parameters for the
 * algorithms package, loaded from the given properties.
 *
 */
public class Config extends fr.inria.oak.utils.Config {

  /*
   * Name of the relational table storing encoded triples.
   * Default: encoded_triples
   */
  private final String encodedTriplesTableName;

  /*
   * The prefix (suffix will be concatenated) of the table
   * storing statistics about the encoded triples table.
   * Default: encoded_
   */
  private final String statisticsTableNamePrefix;

  /*
   * The suffix (prefix will be concatenated) of the table
   * storing statistics about the encoded triples table.
   * Default: _stats
   */
  private final String statisticsTableNameSuffix;

  // The maximum length of the queries to be fragmented 
  // or reformulated. Zero means no max length.
  // Optional. Default: 0
  private final int queryMaxLength;

  /*
   * The name of the relational table storing dictionary entries.
   * Default: dictionary
   */
  private final String dictionaryTableName;

  /*
   * The database fetch size for reading the dictionary relational
   * table.
   * Default: 1.000.000
   */
  private final int dictionaryFetchSize;

  /*
   * The name of the file in which a previously serialized
   * DictionaryMap object is stored.
   * If empty, the serialized file will not be read.
   * Default: empty
   */
  private final String dictionarySerializedFile;

  /*
   * The name of the file in which a previously serialized
   * Summary object is stored.
   * If empty, the serialized file will not be read.
   * Default: empty
   */
  private final String summarySerializedFile;

  /*
   * The number of executions of the complete algorithm.
   * Optional. Default: 1
   */
  private final int fragmentationAlgorithmExecutions;

  /*
   * Number of threads to be used during the fragmentation
   * calculation.
   * Optional. Default: 1
   */
  private final int fragmentationAlgorithmThreads;

  /*
   * The cost function to be calculated. This parameter
   * configures the method used to estimate a fragment/cover
   * final cost. Possible values are:
   * - COST_MODEL
   * - POSTGRESQL
   * Default: COST_MODEL
   */
  private final String fragmentationAlgorithmCostFunction;

  /*
   * Cost model constants to be used during the cover algorithm
   * execution. Only read when the COST_MODEL cost function is
   * used.
   */
  private final String fragmentationAlgorithmConstantsName;
  private final float fragmentationAlgorithmIOConstant;
  private final float fragmentationAlgorithmCPUConstant;
  private final float fragmentationAlgorithmMaterializationConstant;
  private final float fragmentationAlgorithmIndex1Constant;
  private final float fragmentationAlgorithmIndex2Constant;

  /*
   * EXTERNAL_DISK experiment flag passed to the cost model.
   * Optional. Default: false
   */
  private final boolean fragmentationAlgorithmExternalDiskUniqueFlag;

  /*
   * PIPELINE experiment flag passed to the cost model.
   * Optional. Default: true
   */
  private final boolean fragmentationAlgorithmPipelineLargerSubqueryFlag;

  /*
   * The directory in which the experiment information are
   * persisted.
   * Mandatory.
   */
  private final String outputDirectory;

  /*
   * Schema file used for all experiments.
   * Mandatory.
   */
  private final String rdfsFile;

  /*
   * The dataset name (folder) in which the rdf
   * resources are found.
   * Mandatory.
   */
  private final String datasetName;

  /*
   * File that contains queries to be benchmarked.
   * Mandatory.
   */
  private final String queriesFile;

  /*
   * The syntax format to be used to generates the fragment
   * query, as a name of a SqlSyntax value.
   * Optional. Default: CTE_JOINED_REFORMULATIONS
   */
  private final String querySyntax;

  /*
   * Boolean flag indicating whether the translator should
   * make a DISTINCT query, or return all duplicates.
   * Optional. Default: true
   */
  private final boolean sqlTranslatorMainQueryDistinctFlag;

  // Objects of common use for all algorithms.
  private final DataSource ds;
  private final SQLTranslator sqlTranslator;
  private final CostModel costModel;

  /**
   * Constructs a {@link Config} object from {@link Properties}.
   * 
   * @param props The properties object.
   * @throws UnsupportedDatabaseEngineException 
   */
  public Config(Properties props) throws UnsupportedDatabaseEngineException {
    // Wraps the single Properties object so that both constructors share one loading path.
    this(new Props(new Properties[] { props }));
  }

  /**
   * Constructs a {@link Config} object from {@link Props}.  
   * 
   * @param props The properties object.
   * @throws UnsupportedDatabaseEngineException 
   */
  public Config(Props props) throws UnsupportedDatabaseEngineException {
    super(props);

    // The statistics table name is formed as prefix + suffix around another name, so with the
    // defaults the prefix "encoded_" and suffix "_stats" surround that name.
    this.encodedTriplesTableName =
      props.getString("database.encoded_triples_table_name", "encoded_triples");

    this.statisticsTableNamePrefix =
      props.getString("database.statistics_table_name_prefix", "encoded_");

    this.statisticsTableNameSuffix =
      props.getString("database.statistics_table_name_suffix", "_stats");

    // Any value of 0 or less turns the limit off; see hasQueryMaxLength.
    this.queryMaxLength =
      props.getInt("query.max_length", 0);

    this.dictionaryTableName =
      props.getString("database.dictionary_table_name", "dictionary");

    this.dictionaryFetchSize =
      props.getInt("dictionary.fetch_size", 1000000);

    this.dictionarySerializedFile =
      props.getString("dictionary.serialized_file", "");

    this.summarySerializedFile =
      props.getString("summary.serialized_file", "");

    this.fragmentationAlgorithmExecutions =
      props.getInt("fragmentation_algorithm.executions", 1);

    this.fragmentationAlgorithmThreads =
      props.getInt("fragmentation_algorithm.threads", 1);

    // Stored as a string and turned into an enum on each getter call, so an unknown name throws
    // IllegalArgumentException the first time it is read, which is the comparison just below.
    this.fragmentationAlgorithmCostFunction = props.getString(
        "fragmentation_algorithm.cost_function", CostFunctions.COST_MODEL.toString()
        );

    // Enum constants are singletons, so == is a valid comparison here.
    if (this.getFragmentationAlgorithmCostFunctionName() == CostFunctions.COST_MODEL) {

      // These keys are read with no default, so with COST_MODEL they must be present in the
      // properties.
      this.fragmentationAlgorithmConstantsName =
        props.getString("fragmentation_algorithm.constants_name");

      this.fragmentationAlgorithmIOConstant =
        props.getFloat("fragmentation_algorithm.io_constant");

      this.fragmentationAlgorithmCPUConstant =
        props.getFloat("fragmentation_algorithm.cpu_constant");

      this.fragmentationAlgorithmMaterializationConstant =
        props.getFloat("fragmentation_algorithm.materialization_constant");

      this.fragmentationAlgorithmIndex1Constant =
        props.getFloat("fragmentation_algorithm.index1_constant");

      this.fragmentationAlgorithmIndex2Constant =
        props.getFloat("fragmentation_algorithm.index2_constant");

      this.fragmentationAlgorithmExternalDiskUniqueFlag =
        props.getBoolean("fragmentation_algorithm.external_disk_unique_flag", false);

      this.fragmentationAlgorithmPipelineLargerSubqueryFlag =
        props.getBoolean("fragmentation_algorithm.pipeline_larger_subquery", true);

      // Must run after every constant above is assigned, because createCostModel reads those final
      // fields.
      this.costModel = createCostModel();

    } else {
      // Placeholder values so that every final field is assigned; with any other cost function,
      // costModel stays null and none of these values are used.
      this.fragmentationAlgorithmConstantsName = "_";
      this.fragmentationAlgorithmIOConstant = 0F;
      this.fragmentationAlgorithmCPUConstant = 0F;
      this.fragmentationAlgorithmMaterializationConstant = 0F;
      this.fragmentationAlgorithmIndex1Constant = 0F;
      this.fragmentationAlgorithmIndex2Constant = 0F;
      this.fragmentationAlgorithmExternalDiskUniqueFlag = false;
      this.fragmentationAlgorithmPipelineLargerSubqueryFlag = true;
      this.costModel = null;
    }

    // Mandatory keys, read with no default.
    this.outputDirectory = props.getString("output.directory");

    this.datasetName = props.getString("dataset.name");

    this.rdfsFile = props.getString("input.rdfs");

    this.queriesFile = props.getString("input.queries");

    // Kept as a string and checked only in getQuerySyntax, so an invalid name fails there through
    // SqlSyntax.valueOf and not at load time.
    this.querySyntax = props.getString(
        "query.syntax", "CTE_JOINED_REFORMULATIONS" 
        );

    this.sqlTranslatorMainQueryDistinctFlag = props.getBoolean(
        "query.main_query_distinct_flag", true
        );

    // Uses the database settings loaded by the superclass constructor, so it must come after
    // super(props).
    this.ds = DataSourceFactory.createDataSource(
        getDatabaseEngine(),
        getDatabaseHost(),
        getDatabasePort(),
        getDatabaseName(),
        getDatabaseUser(),
        getDatabasePassword()
        );

    // Throws UnsupportedDatabaseEngineException for engines other than PostgreSQL, DB2 and MySQL.
    this.sqlTranslator = createTranslator();
  }

  public DataSource getDataSource() {
    return ds;
  }

  public String getEncodedTriplesTableName() {
    return this.encodedTriplesTableName;
  }

  public String getStatisticsTableNamePrefix() {
    return this.statisticsTableNamePrefix;
  }

  public String getStatisticsTableNameSuffix() {
    return this.statisticsTableNameSuffix;
  }

  /**
   * True only for a strictly positive limit.
   */
  public boolean hasQueryMaxLength() {
    if (this.queryMaxLength > 0) {
      return true;
    }
    return false;
  }

  public int getQueryMaxLength() {
    return this.queryMaxLength;
  }

  public String getDictionaryTableName() {
    return this.dictionaryTableName;
  }

  public int getDictionaryFetchSize() {
    return this.dictionaryFetchSize;
  }

  /**
   * An empty string means no file, which is also the default.
   */
  public boolean hasDictionarySerializedFile() {
    return !this.dictionarySerializedFile.isEmpty();
  }

  public String getDictionarySerializedFile() {
    return this.dictionarySerializedFile;
  }

  public boolean hasSummarySerializedFile() {
    return !this.summarySerializedFile.isEmpty();
  }

  public String getSummarySerializedFile() {
    return this.summarySerializedFile;
  }

  public int getFragmentationAlgorithmExecutions() {
    return this.fragmentationAlgorithmExecutions;
  }

  public int getFragmentationAlgorithmThreads() {
    return this.fragmentationAlgorithmThreads;
  }

  /**
   * COST_MODEL returns the shared instance built in the constructor; POSTGRESQL builds a new
   * function with a new database handler on every call.
   */
  public CostFunction createFragmentationAlgorithmCostFunction(Reasoner reasoner)
      throws UnsupportedDatabaseEngineException, SQLException, UnsupportedCostFunctionException {
    
    switch(this.getFragmentationAlgorithmCostFunctionName()) {
      case COST_MODEL:
        return this.costModel;
      case POSTGRESQL:
        return new PostgresCostFunction(
            DatabaseHandlerFactory.createDatabaseHandler(this.getDataSource()),
            this.getQuerySyntax(), reasoner, this.getTranslator(),
            this.getEncodedTriplesTableName(),
            this.getSqlTranslatorMainQueryDistinctFlag()
            );
      default:
        // Reached only if a constant is added to CostFunctions without a case here.
        throw new UnsupportedCostFunctionException(this.getFragmentationAlgorithmCostFunctionName());
    }
  }

  private CostModel createCostModel() {

    return new CostModel(
        getFragmentationAlgorithmCostModelConstantsName(),
        fragmentationAlgorithmIOConstant,
        fragmentationAlgorithmCPUConstant,
        fragmentationAlgorithmMaterializationConstant,
        fragmentationAlgorithmIndex1Constant,
        fragmentationAlgorithmIndex2Constant,
        fragmentationAlgorithmExternalDiskUniqueFlag,
        fragmentationAlgorithmPipelineLargerSubqueryFlag
        );
  }

  public CostFunctions getFragmentationAlgorithmCostFunctionName() {
    // Throws IllegalArgumentException when the configured name matches no constant.
    return CostFunctions.valueOf(this.fragmentationAlgorithmCostFunction);
  }

  public String getFragmentationAlgorithmCostModelConstantsName() {
    return this.fragmentationAlgorithmConstantsName;
  }
  
  public String getOutputDirectory() {
    return this.outputDirectory;
  }

  public String getRdfsFile() {
    return this.rdfsFile;
  }
  
  public String getDatasetName() {
    return this.datasetName;
  }

  public String getQueriesFile() {
    return this.queriesFile;
  }

  public SqlSyntax getQuerySyntax() {
    return SqlSyntax.valueOf(this.querySyntax);
  }

  public boolean getSqlTranslatorMainQueryDistinctFlag() {
    return this.sqlTranslatorMainQueryDistinctFlag;
  }
  
  public SQLTranslator getTranslator() {
    return this.sqlTranslator;
  }

  private SQLTranslator createTranslator() throws UnsupportedDatabaseEngineException {
    
    switch (this.getDatabaseEngine()) {
      case POSTGRESQL:
        return new PostgresqlTranslator();
      case DB2:
        return new DB2Translator();
      case MYSQL:
        return new MySQLTranslator();
      default:
        throw new UnsupportedDatabaseEngineException(this.getDatabaseEngine());
    }
  }
}
