/*
 * Turns lists of QueryExecution records into gnuplot charts. Each public format method groups
 * executions by query name (or by progression time) and pivots them into a comma-separated table
 * with one column per series. It writes that table to outputFileName.data, then writes
 * outputFileName.gnu, which plots those columns into outputFileName.png. Series names come from
 * getLineName, which reads the named QueryExecution fields by reflection, and most legends go
 * through getAlgorithmLegendName. createBasicPlotScript builds the shared header from the size and
 * font fields, so setSize and setFont affect every chart made afterwards, and the final gnuplot
 * step only prints the command line for the script.
 */
package fr.inria.oak.fqe;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.utils.CollectionsUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartFormatter {

	private static final Charset CHARSET = Charsets.UTF_8;
	private static final String FILE_EXTENSION = ".png";
	/**
	 * Must stay a comma, because createBasicPlotScript tells gnuplot that the data separator is a
	 * literal ",".
	 */
	private static final String DELIMITER = ",";
	/**
	 * Appended verbatim after the font on the terminal line, giving for example: set terminal png
	 * font 'verdana,18' size 1024,480.
	 */
	private static final String DEFAULT_SIZE = "size 1024,480";
	private static final String DEFAULT_FONT = "verdana,18";

	/**
	 * Series colours by position: the k-th sorted line gets colors[k], so charts that index only
	 * this array allow up to ten lines.
	 */
	private static final String[] colors = {"#FF0000", "#00008B", "#FF8C00", "#EEE8AA", "#4169E1", "#00FF7F", "#9370DB", "#800080", "#008000", "#A52A2A"};
	/**
	 * Point shapes, used only by the running-time chart together with colors.
	 */
	private static final String[] pointTypes = {"1", "2", "3", "9", "11", "13", "7"};

	/**
	 * Program name or path placed before the script file name in the command built by gnuplot.
	 */
	private final String gnuplotCmd;
	/**
	 * A null or empty size drops the whole set terminal line, font included, from every script.
	 */
	private String size = "";
	private String font = "";

	
	public ChartFormatter(String gnuplotCmd, String size, String font) {
		this.gnuplotCmd = gnuplotCmd;
		this.size = size;
		this.font = font;
	}

	public ChartFormatter(String gnuplotCmd) {
		this(gnuplotCmd, DEFAULT_SIZE, DEFAULT_FONT);
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setFont(String font) {
		this.font = font;
	}
	
	public void formatFragmentationAlgorithmRunningTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmTime(outputFileName, lineAttributes, executions, "Algorithm running time");
	}

	/**
	 * A null subtitle makes createBasicPlotScript leave out the subtitle label.
	 */
	public void formatFragmentationAlgorithmTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmTime(outputFileName, lineAttributes, executions, title, null);
	}

	/**
	 * Plots fragmentationTimeInMilliseconds with one row per query name and one column per line
	 * name, so each series is one line across the queries.
	 */
	public void formatFragmentationAlgorithmTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title, String subtitle) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Map<String, Map<String, Long>> data = new HashMap<String, Map<String, Long>>();
		List<String> lines = new ArrayList<String>();

		for (QueryExecution execution : executions) {
			String line = this.getLineName(execution, lineAttributes);
			// A repeated query/line pair overwrites the earlier time, so only the last execution
			// for that pair reaches the chart.
			if (data.containsKey(execution.queryName)) {
				data.get(execution.queryName).put(line, execution.fragmentationTimeInMilliseconds);
			}
			else {
				Map<String, Long> runningTimeInMilliseconds = new HashMap<String, Long>();
				runningTimeInMilliseconds.put(line, execution.fragmentationTimeInMilliseconds);
				data.put(execution.queryName, runningTimeInMilliseconds);
			}

			if (!lines.contains(line)) {
				lines.add(line);
			}
		}

		// Sorting fixes each series' column and colour; the digit prefixes added by getLineName
		// make the known algorithms sort in the order 1 to 4.
		Collections.sort(lines);

		StringBuffer dataToPlot = new StringBuffer();

		for (String queryName : CollectionsUtils.sort(data.keySet())) {
			dataToPlot.append(queryName).append(DELIMITER);

			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next();
				// A query with no run for this line leaves an empty cell, as in "Q1,12,,40",
				// instead of writing zero.
				dataToPlot.append(data.get(queryName).containsKey(line) ? data.get(queryName).get(line) : "");
				// The delimiter goes only between values, so each row has exactly lines.size()+1
				// fields and no trailing comma.
				if (it.hasNext()) {
					dataToPlot.append(DELIMITER);
				}
			}

			dataToPlot.append("\n");
		}
		
		// The script names this file by its bare name, so the printed gnuplot command must run in
		// the directory that holds it, while the PNG path keeps the full outputFileName.
		File dataFile = new File(outputFileName + ".data");
		Files.write(dataToPlot, dataFile, CHARSET);

		// Running times are drawn on a logarithmic y axis with no x label.
		StringBuffer plotScript = this.createBasicPlotScript(outputFileName + FILE_EXTENSION, title, subtitle, null, "Running time (ms)", true);		
		plotScript.append("plot");
		int pos = 2;
		int color = 0;
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String line = it.next();
			// Data column 1 holds the query name, so series k reads column k+1, starting at 2.
			// pointTypes has seven entries and colors ten, so this chart allows at most seven
			// distinct lines before indexing past an array.
			plotScript.append("\"").append(dataFile.getName()).append("\" using ").append(Integer.toString(pos++)).append(":xticlabels(1) title '").append(this.getAlgorithmLegendName(line)).append("' with linespoints lw 3 lt 1 pt ").append(pointTypes[color]).append(" lc rgb '").append(colors[color++]).append("'");
			if (it.hasNext()) {
				plotScript.append(", ");
			}
		}

		File plotScriptFile = new File(outputFileName + ".gnu");
		Files.write(plotScript, plotScriptFile, CHARSET);

		// Called only after both files are written, so the printed command refers to complete
		// files.
		this.gnuplot(plotScriptFile.getName());
	}

	public void formatFragmentationAlgorithmProgression(String outputFileName, String[] lineAttributes, List<QueryExecution> executions) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmProgression(outputFileName, lineAttributes, executions, "Algorithm progression");
	}

	public void formatFragmentationAlgorithmProgression(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmProgression(outputFileName, lineAttributes, executions, title, null);
	}

	/**
	 * Plots each execution's fragmentationProgression as cost over time: rows are keyed by time
	 * instant across all executions, and columns by line name.
	 */
	public void formatFragmentationAlgorithmProgression(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title, String subtitle) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Map<Long, Map<String, Double>> data = new HashMap<Long, Map<String, Double>>();
		List<String> lines = new ArrayList<String>();

		for (QueryExecution execution : executions) {
			String line = this.getLineName(execution, lineAttributes);

			for (Map.Entry<Long, Double> entry : execution.fragmentationProgression.entrySet()) {
				Long time = entry.getKey();
				Double cost = entry.getValue();

				// Executions sharing a time instant land on the same row, and a series with no
				// sample at that instant gets an empty cell, so each series has points only at its
				// own instants.
				if (data.containsKey(time)) {
					data.get(time).put(line, cost);
				}
				else {
					Map<String, Double> costs = new HashMap<String, Double>();
					costs.put(line, cost);
					data.put(time, costs);
				}
			}

			if (!lines.contains(line)) {
				lines.add(line);
			}
		}

		Collections.sort(lines);

		StringBuffer dataToPlot = new StringBuffer();

		for (Long time : CollectionsUtils.sort(data.keySet())) {
			dataToPlot.append(time).append(DELIMITER);

			for (int pos = 0; pos < lines.size(); ++pos) {
				String line = lines.get(pos);
				dataToPlot.append(data.get(time).containsKey(line) ? data.get(time).get(line) : "");
				if (pos < lines.size()-1) {
					dataToPlot.append(DELIMITER);
				}
			}

			dataToPlot.append("\n");
		}

		File dataFile = new File(outputFileName + ".data");
		Files.write(dataToPlot, dataFile, CHARSET);

		// Both axes are labelled here, and y uses a log scale.
		StringBuffer plotScript = this.createBasicPlotScript(outputFileName + FILE_EXTENSION, title, subtitle, "Time (ms)", "Estimated cost", true);		
		plotScript.append("plot");
		int color = 0;
		for (int pos = 0; pos < lines.size(); ++pos) {
			// Column 1 is the time used as x, and series pos reads column pos+2. The raw line name
			// is the title, so prefixed names such as '3' plus the algorithm name appear unmapped.
			// Only colors is indexed, which allows ten series.
			plotScript.append("\"").append(dataFile.getName()).append("\" using 1:").append(Integer.toString(pos+2)).append(" title '").append(lines.get(pos)).append("' with linespoints lw 3 lt rgb '").append(colors[color++]).append("'");
			if (pos < lines.size()-1) {
				plotScript.append(", ");
			}
		}

		File plotScriptFile = new File(outputFileName + ".gnu");
		Files.write(plotScript, plotScriptFile, CHARSET);

		this.gnuplot(plotScriptFile.getName());
	}

	public void formatFragmentationAlgorithmAnalysedFragmentations(String outputFileName, String[] lineAttributes, List<QueryExecution> executions) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmAnalysedFragmentations(outputFileName, lineAttributes, executions, "Analysed query covers");
	}

	public void formatFragmentationAlgorithmAnalysedFragmentations(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatFragmentationAlgorithmAnalysedFragmentations(outputFileName, lineAttributes, executions, title, null);
	}

	/**
	 * Uses the same per-query pivot as the running-time chart, with
	 * fragmentationAnalysedFragmentations as the value.
	 */
	public void formatFragmentationAlgorithmAnalysedFragmentations(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title, String subtitle) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Map<String, Map<String, Integer>> data = new HashMap<String, Map<String, Integer>>();
		List<String> lines = new ArrayList<String>();

		for (QueryExecution execution : executions) {
			String line = this.getLineName(execution, lineAttributes);
			if (data.containsKey(execution.queryName)) {
				data.get(execution.queryName).put(line, execution.fragmentationAnalysedFragmentations);
			}
			else {
				Map<String, Integer> analysedFragmentations = new HashMap<String, Integer>();
				analysedFragmentations.put(line, execution.fragmentationAnalysedFragmentations);
				data.put(execution.queryName, analysedFragmentations);
			}

			if (!lines.contains(line)) {
				lines.add(line);
			}
		}

		Collections.sort(lines);

		StringBuffer dataToPlot = new StringBuffer();

		for (String queryName : CollectionsUtils.sort(data.keySet())) {
			dataToPlot.append(queryName).append(DELIMITER);

			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next();
				dataToPlot.append(data.get(queryName).containsKey(line) ? data.get(queryName).get(line) : "");
				if (it.hasNext()) {
					dataToPlot.append(DELIMITER);
				}
			}

			dataToPlot.append("\n");
		}
		
		File dataFile = new File(outputFileName + ".data");
		Files.write(dataToPlot, dataFile, CHARSET);

		StringBuffer plotScript = this.createBasicPlotScript(outputFileName + FILE_EXTENSION, title, subtitle, null, "Analysed query covers", true);		
		plotScript.append("plot");
		int pos = 2;
		int color = 0;
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String line = it.next();
			// No point type is set here, unlike the running-time chart, so up to ten series fit
			// the colors array.
			plotScript.append("\"").append(dataFile.getName()).append("\" using ").append(Integer.toString(pos++)).append(":xticlabels(1) title '").append(this.getAlgorithmLegendName(line)).append("' with linespoints lw 3 lt rgb '").append(colors[color++]).append("'");
			if (it.hasNext()) {
				plotScript.append(", ");
			}
		}

		File plotScriptFile = new File(outputFileName + ".gnu");
		Files.write(plotScript, plotScriptFile, CHARSET);

		this.gnuplot(plotScriptFile.getName());
	}
	
	public void formatQueryingTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatQueryingTime(outputFileName, lineAttributes, executions, "Query answering");
	}

	public void formatQueryingTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		this.formatQueryingTime(outputFileName, lineAttributes, executions, title, null);
	}

	/**
	 * Uses the same per-query pivot with getQueryExecutionAverageTimeInMilliseconds, drawn as a
	 * clustered histogram instead of lines.
	 */
	public void formatQueryingTime(String outputFileName, String[] lineAttributes, List<QueryExecution> executions, String title, String subtitle) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {	
		Map<String, Map<String, Double>> data = new HashMap<String, Map<String, Double>>();
		List<String> lines = new ArrayList<String>();

		for (QueryExecution execution : executions) {
			String line = this.getLineName(execution, lineAttributes);
			if (data.containsKey(execution.queryName)) {
				data.get(execution.queryName).put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
			}
			else {
				Map<String, Double> times = new HashMap<String, Double>();
				times.put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
				data.put(execution.queryName, times);
			}

			if (!lines.contains(line)) {
				lines.add(line);
			}
		}

		Collections.sort(lines);

		StringBuffer dataToPlot = new StringBuffer();
		
		for (String queryName : CollectionsUtils.sort(data.keySet())) {
			dataToPlot.append(queryName).append(DELIMITER);
			
			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next();
				dataToPlot.append(data.get(queryName).containsKey(line) ? data.get(queryName).get(line) : "");
				if (it.hasNext()) {
					dataToPlot.append(DELIMITER);
				}
			}

			dataToPlot.append("\n");
		}
		
		File dataFile = new File(outputFileName + ".data");
		Files.write(dataToPlot, dataFile, CHARSET);		
		
		StringBuffer plotScript = this.createBasicPlotScript(outputFileName + FILE_EXTENSION, title, subtitle, null, "Time (ms)", true);
		// These settings turn the plot into bars, with each data column becoming one bar within
		// every query's group.
		plotScript.append("set auto x\n");
		plotScript.append("set style data histogram\n");
		plotScript.append("set style fill solid border -1\n");
		plotScript.append("plot");
		int pos = 2;
		int color = 0;
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String line = it.next();
			// xtic(1) labels each bar cluster with the query name taken from column 1.
			plotScript.append("\"").append(dataFile.getName()).append("\" using ").append(Integer.toString(pos++)).append(":xtic(1) title '").append(this.getAlgorithmLegendName(line)).append("' lt rgb '").append(colors[color++]).append("'");
			if (it.hasNext()) {
				plotScript.append(", ");
			}
		}

		File plotScriptFile = new File(outputFileName + ".gnu");
		Files.write(plotScript, plotScriptFile, CHARSET);

		this.gnuplot(plotScriptFile.getName());
	}
	
	/**
	 * Compares cost functions: for each query and algorithm, divides the average time under
	 * COST_MODEL by the average under POSTGRESQL, then plots the ratios as a histogram. The series
	 * are fixed in code instead of taken from lineAttributes.
	 */
	public void formatCostFunctionsQueryingTime(String outputFileName, List<QueryExecution> executions, String title, String subtitle) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {	
		Map<String, Map<String, Double>> dataCostModel = new HashMap<String, Map<String, Double>>();
		Map<String, Map<String, Double>> dataPostgresCost = new HashMap<String, Map<String, Double>>();
		List<String> queries = new ArrayList<String>();

		for (QueryExecution execution : executions) {
			// Keyed by the plain algorithm name with no digit prefix, since getLineName is not
			// used here.
			String line = execution.algorithm.toString();
			if (execution.costFunction == CostFunctions.COST_MODEL) {
				if (dataCostModel.containsKey(execution.queryName)) {
					dataCostModel.get(execution.queryName).put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
				}
				else {
					Map<String, Double> times = new HashMap<String, Double>();
					times.put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
					dataCostModel.put(execution.queryName, times);
				}	
			}
			else if (execution.costFunction == CostFunctions.POSTGRESQL) {
				if (dataPostgresCost.containsKey(execution.queryName)) {
					dataPostgresCost.get(execution.queryName).put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
				}
				else {
					Map<String, Double> times = new HashMap<String, Double>();
					times.put(line, execution.getQueryExecutionAverageTimeInMilliseconds());
					dataPostgresCost.put(execution.queryName, times);
				}
			}
			
			// Every execution adds its query, even one with another cost function, so such a query
			// still gets a row, filled with 0.0.
			if (!queries.contains(execution.queryName)) {
				queries.add(execution.queryName);
			}
		}

		Map<String, Map<String, Double>> data = new HashMap<String, Map<String, Double>>();
		Collections.sort(queries);
		
		List<String> lines = new ArrayList<String>();
		// Fixed series order that is not sorted: column 2 is EXHAUSTIVE and column 3 is
		// SHARP_GREEDY.
		lines.add(FragmentationAlgorithm.EXHAUSTIVE.toString());
		lines.add(FragmentationAlgorithm.SHARP_GREEDY.toString());
		
		// Ratio of cost-model time to PostgreSQL-cost time; 0.0 when either is missing
		for (String query : queries) {
			Map<String, Double> times = new HashMap<String, Double>();
			
			String line = FragmentationAlgorithm.SHARP_GREEDY.toString();
			if (dataCostModel.containsKey(query) && dataCostModel.get(query).containsKey(line) && dataPostgresCost.containsKey(query) && dataPostgresCost.get(query).containsKey(line)) {
				// Worked example: 30 ms with the cost model over 60 ms with PostgreSQL gives 0.5.
				// This is double division, so a zero PostgreSQL time yields infinity or NaN, not
				// an exception.
				times.put(line, dataCostModel.get(query).get(line) / dataPostgresCost.get(query).get(line));
			}
			else {
				times.put(line, 0.0);
			}
			
			line = FragmentationAlgorithm.EXHAUSTIVE.toString();
			if (dataCostModel.containsKey(query) && dataCostModel.get(query).containsKey(line) && dataPostgresCost.containsKey(query) && dataPostgresCost.get(query).containsKey(line)) {
				times.put(line, dataCostModel.get(query).get(line) / dataPostgresCost.get(query).get(line));
			}
			else {
				times.put(line, 0.0);
			}
			
			data.put(query, times);
		}
		
		StringBuffer dataToPlot = new StringBuffer();
		
		// Every row carries both series, so no empty cells appear in this table.
		for (String queryName : CollectionsUtils.sort(data.keySet())) {
			dataToPlot.append(queryName).append(DELIMITER);
			
			for (Iterator<String> it = lines.iterator(); it.hasNext();) {
				String line = it.next();
				dataToPlot.append(data.get(queryName).containsKey(line) ? data.get(queryName).get(line) : "");
				if (it.hasNext()) {
					dataToPlot.append(DELIMITER);
				}
			}

			dataToPlot.append("\n");
		}
		
		File dataFile = new File(outputFileName + ".data");
		Files.write(dataToPlot, dataFile, CHARSET);		
		
		// The y axis stays linear, so the 0.0 placeholders still draw as zero-height bars.
		StringBuffer plotScript = this.createBasicPlotScript(outputFileName + FILE_EXTENSION, title, subtitle, null, "Ratio", false);
		plotScript.append("set auto x\n");
		plotScript.append("set style data histogram\n");
		plotScript.append("set style fill solid border -1\n");
		plotScript.append("plot");
		int pos = 2;
		int color = 0;
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String line = it.next();
			// The "Cost" prefix selects the short ECov and GCov legend names in
			// getAlgorithmLegendName.
			plotScript.append("\"").append(dataFile.getName()).append("\" using ").append(Integer.toString(pos++)).append(":xtic(1) title '").append(this.getAlgorithmLegendName("Cost"+line)).append("' lt rgb '").append(colors[color++]).append("'");
			if (it.hasNext()) {
				plotScript.append(", ");
			}
		}

		File plotScriptFile = new File(outputFileName + ".gnu");
		Files.write(plotScript, plotScriptFile, CHARSET);

		this.gnuplot(plotScriptFile.getName());
	}
	
	/**
	 * Builds the shared script header, and the caller then appends the plot command. Titles and
	 * labels are placed inside single quotes without escaping, so they must not contain one.
	 */
	private StringBuffer createBasicPlotScript(String outputFileName, String title, String subtitle, String xLabel, String yLabel, boolean yLogscaleFlag) {	
		StringBuffer plotScript = new StringBuffer();

		if (size != null && !size.isEmpty()) {
			// The font goes first in quotes, followed by the size text verbatim.
			plotScript.append("set terminal png font '").append(font).append("' ").append(size).append("\n");
		}
		plotScript.append("set output '").append(outputFileName).append("'\n");
		// Matches DELIMITER so gnuplot splits the data rows on commas.
		plotScript.append("set datafile separator \",\"\n");
		plotScript.append("set key inside right\n");
		if (xLabel != null && !xLabel.isEmpty()) {
			plotScript.append("set xlabel '").append(xLabel).append("'\n");
		}
		if (yLabel != null && !yLabel.isEmpty()) {
			plotScript.append("set ylabel '").append(yLabel).append("'\n");
		}
		if (title != null && !title.isEmpty()) {
			plotScript.append("set title '").append(title).append("'\n");
		}
		if (subtitle != null && !subtitle.isEmpty()) {
			// The subtitle is a label at screen coordinates (0.5, 0.84), set in the same font as
			// the terminal.
			plotScript.append("set label '").append(subtitle).append("' at screen 0.5, 0.84 font '").append(font).append("'\n");
		}

		if (yLogscaleFlag) {
			plotScript.append("set logscale y\n");	
		}

		return plotScript;
	}

	/**
	 * Joins the values of the named QueryExecution fields with "-", read by reflection; for
	 * example, {"algorithm", "costFunction"} gives the algorithm's text, "-", then the cost
	 * function's text. An unknown field name throws NoSuchFieldException, and a null field value
	 * throws NullPointerException.
	 */
	private String getLineName(QueryExecution execution, String[] lineAttributes) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		String line = "";

		for (int i = 0; i < lineAttributes.length; ++i) {
			// getDeclaredField finds only fields declared in QueryExecution itself, not inherited
			// ones, and no setAccessible call is made, so the field must be reachable from this
			// package.
			Field field = QueryExecution.class.getDeclaredField(lineAttributes[i]);
			line += field.get(execution).toString();
			if (i < lineAttributes.length-1) {
				line += "-";
			}
		}

		// Numeric prefixes fix the order of the known algorithms after sorting
		if (line.equals(FragmentationAlgorithm.REFORMULATION.toString())) {
			// Reached only when the whole joined name equals an algorithm name, so multi-attribute
			// names such as algorithm-costFunction are never prefixed.
			line = "1" + line;
		}
		else if (line.equals(FragmentationAlgorithm.SINGLE_ATOM.toString())) {
			line = "2" + line;
		}
		else if (line.equals(FragmentationAlgorithm.EXHAUSTIVE.toString())) {
			line = "3" + line;
		}
		else if (line.equals(FragmentationAlgorithm.SHARP_GREEDY.toString())) {
			line = "4" + line;
		}

		return line;
	}

	/**
	 * Builds the command as gnuplotCmd, a space, then the script's bare file name, and prints it
	 * to standard output; no process is started here.
	 */
	private void gnuplot(String fileName) throws IOException, InterruptedException {
		String cmd = this.gnuplotCmd + " " + fileName;
		System.out.println(cmd);
	}

	/**
	 * Maps line names to legend text. The keys mirror the three forms callers produce:
	 * digit-prefixed algorithm names from getLineName, "Cost" plus an algorithm name from the
	 * cost-function chart, and algorithm-costFunction joins from two-attribute line names. For
	 * example, '4' plus the SHARP_GREEDY name becomes "GCov JUCQ".
	 */
	private String getAlgorithmLegendName(String algorithm) {
		// The map is rebuilt on every call.
		Map<String, String> nameMapper = new HashMap<String, String>();
		nameMapper.put(new StringBuilder().append("3").append(FragmentationAlgorithm.EXHAUSTIVE.toString()).toString(), "ECov JUCQ");
		nameMapper.put(new StringBuilder().append("4").append(FragmentationAlgorithm.SHARP_GREEDY.toString()).toString(), "GCov JUCQ");
		nameMapper.put(new StringBuilder().append("1").append(FragmentationAlgorithm.REFORMULATION.toString()).toString(), "UCQ");
		nameMapper.put(new StringBuilder().append("2").append(FragmentationAlgorithm.SINGLE_ATOM.toString()).toString(), "SCQ");
		nameMapper.put(new StringBuilder().append("Cost").append(FragmentationAlgorithm.EXHAUSTIVE.toString()).toString(), "ECov");
		nameMapper.put(new StringBuilder().append("Cost").append(FragmentationAlgorithm.SHARP_GREEDY.toString()).toString(), "GCov");
		nameMapper.put(new StringBuilder().append(FragmentationAlgorithm.EXHAUSTIVE.toString()).append("-").append(CostFunctions.COST_MODEL.toString()).toString(), "ECov using cost model");
		nameMapper.put(new StringBuilder().append(FragmentationAlgorithm.SHARP_GREEDY.toString()).append("-").append(CostFunctions.COST_MODEL.toString()).toString(), "GCov using cost model");
		nameMapper.put(new StringBuilder().append(FragmentationAlgorithm.EXHAUSTIVE.toString()).append("-").append(CostFunctions.POSTGRESQL.toString()).toString(), "ECov using PostgreSQL cost function");
		nameMapper.put(new StringBuilder().append(FragmentationAlgorithm.SHARP_GREEDY.toString()).append("-").append(CostFunctions.POSTGRESQL.toString()).toString(), "GCov using PostgreSQL cost function");
		
		if (nameMapper.containsKey(algorithm)) {
			return nameMapper.get(algorithm);
		}
		else {
			// Unmapped names, such as other attribute combinations, pass through unchanged with
			// any prefix kept.
			return algorithm;
		}
	}

}
