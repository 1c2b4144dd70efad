/*
 * Writes lists of query execution records as delimiter-separated files, one method per report.
 * Each report method builds a header row, then appends one row per execution in list order, with
 * cells joined by the instance delimiter and rows ended by "\n". It then writes the whole buffer
 * as UTF-8 to the given name plus ".csv". The fragmentation report pivots the data instead: one
 * row per query and one column per engine, algorithm and cost function combination. The delimiter
 * is the only state, so one formatter can produce several reports.
 */
package fr.inria.oak.fqe;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import fr.inria.oak.qf.IntFragmentation;
import fr.inria.oak.utils.CollectionsUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Formats query execution objects as a well-formated CSV string.
 * <p>
 * The formated strings are saved in the file system by the indicated file name.
 * If the file already exists, it is overwritten.
 * <p>
 * 
 */
public class CsvFormater {

	/**
	 * Every report file is encoded with this charset when passed to Guava's Files.write.
	 */
	private static final Charset CHARSET = Charsets.UTF_8;
	/**
	 * Appended to the caller's name, so "summary" becomes "summary.csv"; a name that already ends
	 * in ".csv" would end up as "summary.csv.csv".
	 */
	private static final String FILE_EXTENSION = ".csv";
	/**
	 * Tab separator used by the no-argument constructor.
	 */
	private static final String DEFAULT_DELIMITER = "\t";
	/**
	 * Separates cells within a row; header and data rows use the same value, so columns line up.
	 */
	private final String delimiter;

	/**
	 * Any string is accepted, including multi-character ones; it is inserted verbatim between
	 * cells.
	 */
	public CsvFormater(String delimiter) {
		this.delimiter = delimiter;
	}

	public CsvFormater() {
		this(DEFAULT_DELIMITER);
	}

	/**
	 * Writes six columns per execution: dataset, algorithm, query and the three recorded timings,
	 * in the same order as the header.
	 */
	public void formatFragmentationAlgorithmRunningTime(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Fragmentation algorithm").append(delimiter)
				.append("Query").append(delimiter)
				.append("Fragmentation algorithm time usage (ms)")
				.append(delimiter)
				.append("Reformulate algorithm time usage (ms)")
				.append(delimiter)
				.append("Cardinality estimator time usage (ms)").append("\n");

		// An empty list still produces a file holding only the header row.
		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.algorithm).append(delimiter)
					.append(execution.queryName).append(delimiter)
					.append(execution.fragmentationTimeInMilliseconds)
					.append(delimiter)
					.append(execution.reformulatorTimeInMilliseconds)
					.append(delimiter)
					.append(execution.cardinalityEstimatorTimeInMilliseconds)
					.append("\n");
		}

		// Guava's Files.write replaces any existing file of that name with the buffer's content.
		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	/**
	 * Writes one row per execution whose last cell encodes the whole progression map.
	 */
	public void formatFragmentationAlgorithmProgression(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Fragmentation algorithm").append(delimiter)
				.append("Query").append(delimiter).append("Progression\n");

		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.algorithm).append(delimiter)
					.append(execution.queryName).append(delimiter);

			// Each entry becomes key:value followed by "|", so {10=0.5, 20=0.8} gives
			// "10:0.5|20:0.8|" with a trailing pipe. An empty map leaves the cell empty, and entry
			// order follows the map's own iteration order.
			for (Map.Entry<Long, Double> entry : execution.fragmentationProgression
					.entrySet()) {
				output.append(entry.getKey()).append(":")
						.append(entry.getValue()).append("|");
			}
			output.append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	/**
	 * Writes dataset, algorithm, query and the analysed-fragmentations value for each execution.
	 */
	public void formatFragmentationAlgorithmAnalysedFragmentations(
			String outputFileName, List<QueryExecution> executions)
			throws IOException, InterruptedException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Fragmentation algorithm").append(delimiter)
				.append("Query").append(delimiter)
				.append("Analysed fragmentations=\n");

		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.algorithm).append(delimiter)
					.append(execution.queryName).append(delimiter)
					.append(execution.fragmentationAnalysedFragmentations)
					.append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	public void formatQueryingTime(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Database engine").append(delimiter)
				.append("SQL Syntax").append(delimiter).append("Query")
				.append(delimiter).append("Fragmentation").append(delimiter)
				.append("Query execution average time (ms)").append(delimiter)
				.append("Number of results\n");

		// Objects.toString writes a null fragmentation as an empty cell rather than "null", so the
		// row keeps all seven cells.
		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.engine).append(delimiter)
					.append(execution.sqlSyntax).append(delimiter)
					.append(execution.queryName).append(delimiter)
					.append(Objects.toString(execution.fragmentation, ""))
					.append(delimiter)
					.append(execution.getQueryExecutionAverageTimeInMilliseconds())
					.append(delimiter).append(execution.numberOfResults)
					.append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	/**
	 * Writes thirteen columns per execution, joining the running-time and querying columns with
	 * cost model constants and number of reformulations. Header and row must be edited together to
	 * stay aligned.
	 */
	public void formatSummary(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Database engine").append(delimiter)
				.append("Cost model constants").append(delimiter)
				.append("SQL Syntax").append(delimiter)
				.append("Fragmentation algorithm").append(delimiter)
				.append("Query").append(delimiter)
				.append("Fragmentation algorithm time usage (ms)")
				.append(delimiter)
				.append("Reformulate algorithm time usage (ms)")
				.append(delimiter)
				.append("Cardinality estimator time usage (ms)")
				.append(delimiter).append("Fragmentation").append(delimiter)
				.append("Number of reformulations").append(delimiter)
				.append("Query execution average time (ms)").append(delimiter)
				.append("Number of results\n");

		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.engine).append(delimiter)
					.append(execution.costModelConstantsName)
					.append(delimiter).append(execution.sqlSyntax)
					.append(delimiter).append(execution.algorithm)
					.append(delimiter).append(execution.queryName)
					.append(delimiter)
					.append(execution.fragmentationTimeInMilliseconds)
					.append(delimiter)
					.append(execution.reformulatorTimeInMilliseconds)
					.append(delimiter)
					.append(execution.cardinalityEstimatorTimeInMilliseconds)
					.append(delimiter)
					.append(Objects.toString(execution.fragmentation, ""))
					.append(delimiter).append(execution.numberOfReformulations)
					.append(delimiter)
					.append(execution.getQueryExecutionAverageTimeInMilliseconds())
					.append(delimiter).append(execution.numberOfResults)
					.append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	/**
	 * Writes the SQL text unmodified as the last cell of each row.
	 */
	public void formatSql(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		StringBuffer output = new StringBuffer("Dataset").append(delimiter)
				.append("Database engine").append(delimiter)
				.append("SQL Syntax").append(delimiter).append("Query")
				.append(delimiter).append("SQL\n");

		for (QueryExecution execution : executions) {
			output.append(execution.dataset).append(delimiter)
					.append(execution.engine).append(delimiter)
					.append(execution.sqlSyntax).append(delimiter)
					.append(execution.queryName).append(delimiter)
					.append(execution.sql).append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}

	/**
	 * Pivots executions into a query-by-configuration matrix of fragmentations. For example, Q1
	 * run under keys k1 and k2 and Q2 under k1 only give the header "Query k1 k2" and the rows "Q1
	 * f1 g1" and "Q2 f2" followed by an empty cell.
	 */
	public void formatQueryFragmentations(String outputFileName,
			List<QueryExecution> executions) throws IOException {
		// Maps query name to configuration key to fragmentation.
		Map<String, Map<String, IntFragmentation>> data = new HashMap<String, Map<String, IntFragmentation>>();
		List<String> lines = new ArrayList<String>();
		for (QueryExecution execution : executions) {
			// The key joins engine, algorithm and cost function with "-". If two executions share
			// a query and a key, the later one overwrites the earlier.
			String line = execution.engine.toString() + "-"
					+ execution.algorithm.toString() + "-"
					+ execution.costFunction.toString();
			if (data.containsKey(execution.queryName)) {
				data.get(execution.queryName).put(line, execution.fragmentation);
			} else {
				Map<String, IntFragmentation> fragmentations = new HashMap<String, IntFragmentation>();
				fragmentations.put(line, execution.fragmentation);
				data.put(execution.queryName, fragmentations);
			}
			// Keeps each distinct key once, in first-seen order until it is sorted below.
			if (!lines.contains(line)) {
				lines.add(line);
			}
		}

		// Sorting fixes the column order. The same list drives both the header and every row, so
		// cells stay under their headings.
		Collections.sort(lines);
		StringBuffer output = new StringBuffer("Query").append(delimiter);
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String line = it.next();
			// Puts a delimiter between headings and a newline after the last one, never a trailing
			// delimiter.
			output.append(line).append(it.hasNext() ? delimiter : "\n");
		}

		// Writes one row per distinct query name, in the order returned by CollectionsUtils.sort.
		for (String queryName : CollectionsUtils.sort(data.keySet())) {
			output.append(queryName).append(delimiter);
			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next();
				// A query never run with a given configuration, or run without a fragmentation
				// (unknown constants), gets an empty cell, keeping the columns aligned.
				output.append(data.get(queryName).containsKey(line) ? Objects.toString(data
						.get(queryName).get(line), "") : "");
				// Skips the delimiter after the final cell, matching the header layout.
				if (it.hasNext()) {
					output.append(delimiter);
				}
			}
			output.append("\n");
		}

		Files.write(output, new File(outputFileName + FILE_EXTENSION), CHARSET);
	}
}
