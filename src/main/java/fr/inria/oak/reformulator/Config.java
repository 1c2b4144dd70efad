/*
 * Reads the reformulator's settings from a property set, on top of the shared base configuration.
 * It also builds a data source from the connection settings that the base class exposes. Every
 * value is read once, in the constructor, and kept in a final field.
 */
package fr.inria.oak.reformulator;

import fr.inria.oak.db.DataSource;
import fr.inria.oak.db.DataSourceFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.utils.Props;

import java.util.Properties;

public class Config extends fr.inria.oak.utils.Config {
	
	private final String rdfsFile;
	private final String queriesFile;
	private final String dictionaryTableName;
	private final int dictionaryFetchSize;
	private final boolean printReformulationsFlag;
	private final DataSource ds;
	
	public Config(Properties props) throws UnsupportedDatabaseEngineException {
		this(new Props(props));
	}
	
	public Config(Props props) throws UnsupportedDatabaseEngineException {
		super(props);
		this.rdfsFile = props.getString("input.rdfs");
		this.queriesFile = props.getString("input.queries");
		// Defaults are the table "dictionary", a fetch size of 1000000 and printing turned off;
		// the two input paths get no default here.
		dictionaryTableName = props.getString("database.dictionary_table_name", "dictionary");
		dictionaryFetchSize = props.getInt("dictionary.fetch_size", 1000000);		
		printReformulationsFlag = props.getBoolean("print_reformulations_flag", false);
		// This runs after super(props), so the base getters already hold the connection settings;
		// an engine the factory rejects raises UnsupportedDatabaseEngineException from the
		// constructor.
		this.ds = DataSourceFactory.createDataSource(getDatabaseEngine(), getDatabaseHost(), getDatabasePort(), getDatabaseName(), getDatabaseUser(), getDatabasePassword());
	}

	public String getRdfsFile() {
		return rdfsFile;
	}
	
	public String getQueriesFile() {
		return queriesFile;
	}
	
	public String getDictionaryTableName() {
		return dictionaryTableName;
	}
	
	public int getDictionaryFetchSize() {
		return dictionaryFetchSize;
	}
	
	public boolean getPrintReformulationsFlag() {
		return printReformulationsFlag;
	}
	
	public DataSource getDataSource() {
		return ds;
	}
	
}
