/*
 * Extends the shared command-line parameters with three options parsed by JCommander: the
 * dictionary and summary JSON output paths and the name of the query to export.
 */
package fr.inria.oak.qf.dbexporter;

import com.beust.jcommander.Parameter;

public class Parameters extends fr.inria.oak.utils.Parameters {
	@Parameter(names = {"-do", "-dictionary_output_file"}, 
		required = true, 
		description = "Dictionary serialize (JSON) output file")
	private String dictionaryOutputFile;
	
	@Parameter(names = {"-so", "-summary_output_file"}, 
		required = true, 
		description = "Summary serialize (JSON) output file")
	private String summaryOutputFile;
	
	/**
	 * Each of the three options is marked required, so parsing fails when any is absent. This
	 * field is exposed as getQueryName and setQueryName.
	 */
	@Parameter(names = {"-q", "-query"}, 
		required = true, 
		description = "Query name")
	private String query;

	public final String getDictionaryOutputFile() {
		return dictionaryOutputFile;
	}

	public final void setDictionaryOutputFile(String dictionaryOutputFile) {
		this.dictionaryOutputFile = dictionaryOutputFile;
	}

	public final String getSummaryOutputFile() {
		return summaryOutputFile;
	}

	public final void setSummaryOutputFile(String summaryOutputFile) {
		this.summaryOutputFile = summaryOutputFile;
	}

	public final String getQueryName() {
		return query;
	}

	public final void setQueryName(String query) {
		this.query = query;
	}
}
