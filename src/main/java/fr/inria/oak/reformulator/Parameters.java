/*
 * Adds two required command-line options, the query name and the thread count, to the shared
 * parameter set that JCommander fills.
 */
package fr.inria.oak.reformulator;

import com.beust.jcommander.Parameter;

public class Parameters extends fr.inria.oak.utils.Parameters {
	
	@Parameter(names = { "-q", "-query" }, required = true, description = "Query name")
	private String query;
	
	@Parameter(names = { "-t", "-threads" }, required = true, description = "Number of threads")
	private Integer threads;
	
	public final String getQueryName() {
		return query;
	}
	
	public final void setQueryName(String query) {
		this.query = query;
	}
	
	/**
	 * Unboxes the Integer, so calling it before the field is filled throws NullPointerException.
	 */
	public final int getThreads() {
		return threads;
	}
	
	public final void setThreads(Integer threads) {
		this.threads = threads;
	}
	
}
