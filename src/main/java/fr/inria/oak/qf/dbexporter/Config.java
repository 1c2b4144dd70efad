/*
 * Collects the exporter's settings from a properties source, filling in default table names and a
 * default dictionary fetch size. It also builds the database DataSource once, at construction,
 * from the connection settings the base class reads. The exporter's main method reads every value
 * through the getters. The single data source serves both dictionary access and the statistics
 * summary.
 */
package fr.inria.oak.qf.dbexporter;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.utils.Props;

import java.util.Properties;

public class Config extends fr.inria.oak.utils.Config {
	private final String encodedTriplesTableName;
	private final String statisticsTableNamePrefix;
	private final String statisticsTableNameSuffix;
	
	private final String dictionaryTableName;
	private final int dictionaryFetchSize;
	
	private final String rdfsFile;
	private final String queriesFile;
	
	private final DataSource ds;
	
	/**
	 * Wraps plain Properties so that both constructors share one parsing path.
	 */
	public Config(Properties props) throws UnsupportedDatabaseEngineException {
		this(new Props(props));
	}

	public Config(Props props) throws UnsupportedDatabaseEngineException {
		super(props);
		
		this.encodedTriplesTableName = 
			props.getString("database.encoded_triples_table_name", "encoded_triples");
		this.statisticsTableNamePrefix =
			props.getString("database.statistics_table_name_prefix", "encoded_");
		this.statisticsTableNameSuffix =
			props.getString("database.statistics_table_name_suffix", "_stats");

		this.dictionaryTableName = 
			props.getString("database.dictionary_table_name", "dictionary");
		// Passed as the fetch size when the exporter loads the dictionary table into memory.
		this.dictionaryFetchSize =
			props.getInt("dictionary.fetch_size", 1000000);
		
		this.rdfsFile = props.getString("input.rdfs");		
		this.queriesFile = props.getString("input.queries");
		
		// Runs after super(props), which supplies the engine, host, port, name, user and password
		// getters. An engine the factory does not support aborts construction with
		// UnsupportedDatabaseEngineException.
		this.ds = DataSourceFactory.createDataSource(
			this.getDatabaseEngine(),
			this.getDatabaseHost(), 
			this.getDatabasePort(), 
			this.getDatabaseName(),
			this.getDatabaseUser(), 
			this.getDatabasePassword());
	}

	public DataSource getDataSource() {
		return ds;
	}
	
	public String getEncodedTriplesTableName() {
		return encodedTriplesTableName;
	}
	
	public String getStatisticsTableNamePrefix() {
		return statisticsTableNamePrefix;
	}
	
	public String getStatisticsTableNameSuffix() {
		return statisticsTableNameSuffix;
	}

	public String getDictionaryTableName() {
		return dictionaryTableName;
	}

	public int getDictionaryFetchSize() {
		return dictionaryFetchSize;
	}

	public String getRdfsFile() {
		return rdfsFile;
	}

	public String getQueriesFile() {
		return queriesFile;
	}
}
