package fr.inria.oak.fqe;

import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.qf.UnsupportedCostFunctionException;
import fr.inria.oak.utils.Props;

import java.util.Properties;

/**
 * Extends the qf.Config with the fqe properties.
 * 
 * 
 */
public class Config extends fr.inria.oak.qf.Config {
	
	/** The number of times to execute a query. */
	private final int queryExecutions;
	/** The size of the result batch when fetching the results from the database. */
	private final int queryFetchSize;
	/** Indicates if the query results should be decoded or not. */
	private final boolean queryDecodeResults;
	/** The input directory, or null if none is configured. */
	private final String inputDirectory;
	
	/**
	 * Sets up a Config object from the given properties, using default values
	 * for the missing ones.
	 * 
	 * @param props the properties
	 */
	public Config(Properties props)
			throws UnsupportedDatabaseEngineException,
			UnsupportedCostFunctionException {
		// Wraps the raw Properties so both constructors share one set of default values.
		this(new Props(props));
	}

	/**
	 * Sets up a Config object from the given properties, using default values
	 * for the missing ones.
	 * 
	 * @param props the properties
	 */
	public Config(Props props) throws UnsupportedDatabaseEngineException,
			UnsupportedCostFunctionException {
		// The parent constructor runs first, so the fqe defaults below are read from the same
		// Props only after the qf settings are loaded.
		super(props);
		// Each query runs three times unless query.executions is set.
		this.queryExecutions = props.getInt("query.executions", 3);
		this.queryFetchSize = props.getInt("query.fetch_size", 100000);
		this.queryDecodeResults = props.getBoolean("query.decode_results", true);
		// A null default means an absent key leaves no input directory, which hasInputDirectory
		// reports as false.
		this.inputDirectory = props.getString("input.directory", null);
	}

	public int getQueryExecutions() {
		return queryExecutions;
	}

	public int getQueryFetchSize() {
		return queryFetchSize;
	}

	public boolean getQueryDecodeResults() {
		return queryDecodeResults;
	}
	
	/**
	 * True only when input.directory was given in the properties.
	 */
	public boolean hasInputDirectory() {
		if (inputDirectory != null) {
			return true;
		}
		return false;
	}
	
	public String getInputDirectory() {
		return this.inputDirectory;
	}
}
