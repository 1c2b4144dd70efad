/*
 * Builds benchmark summary files and charts for one dataset from the query execution records saved
 * as ".out" files in a directory. Each record is read once and routed by engine, fragmentation
 * algorithm and cost function into lists, and one record can land in several of them. After the
 * scan, the lists go to CSV writers and then to the chart methods of one shared formatter. The
 * draft flag narrows the set of algorithms that are shown and drops the charts for greedy and the
 * with-check variants.
 */
package fr.inria.oak.optrefdraft;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.fqe.ChartFormatter;
import fr.inria.oak.fqe.CsvFormater;
import fr.inria.oak.fqe.QueryExecution;
import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.FragmentationAlgorithm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class ChartsGenerator {
  private static final Logger log = Logger.getLogger(ChartsGenerator.class);

  /**
   * Takes three arguments in this order: the executions directory, the dataset name, and the draft
   * flag; any other count logs an error and exits with status 0.
   */
  public static void main(String[] args) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
    if (args.length != 3) {
      log.error("Query execution output directory and dataset name are required.");
      System.exit(0);
    }
    // Boolean.parseBoolean gives true only for "true", in any letter case, so "yes" or "1" produce
    // the full, non-draft charts.
    generateCharts(args[0], args[1], Boolean.parseBoolean(args[2]));
  }

  /**
   * Scans the directory once to fill every list, then writes two kinds of CSV and draws the
   * charts, so all output reflects a single pass over the files.
   */
  public static void generateCharts(String executionsDirectory, String dataset, boolean draftVersion) throws IOException, InterruptedException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
    CsvFormater csvFormatter = new CsvFormater();
    List<QueryExecution> summary = new ArrayList<QueryExecution>();
    // The formatter is built once with the gnuplot executable path and reused for every chart
    // below.
    ChartFormatter formatter = new ChartFormatter("/usr/local/bin/gnuplot");
    List<QueryExecution> postgresExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> postgresExplainExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> db2Executions = new ArrayList<QueryExecution>();
    List<QueryExecution> postgresCostFunctionsExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> mysqlExecutionsDB2Constants = new ArrayList<QueryExecution>();
    List<QueryExecution> exhaustiveExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> sharpGreedyExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> greedyExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> sharpGreedyWithCheckExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> greedyWithCheckExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> singleAtomExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> reformulationExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> algorithmsRunningTimeExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> algorithmsAnalysedFragmentationsExecutions = new ArrayList<QueryExecution>();
    List<QueryExecution> queryFragmentations = new ArrayList<QueryExecution>();
    List<QueryExecution> postgresQueryFragmentations = new ArrayList<QueryExecution>();
    // Algorithms allowed into the per-engine lists; the draft keeps four, and the full version
    // adds greedy and both with-check variants for seven in all.
    List<FragmentationAlgorithm> algorithmsToIllustrate = new ArrayList<FragmentationAlgorithm>();
    algorithmsToIllustrate.add(FragmentationAlgorithm.EXHAUSTIVE);
    algorithmsToIllustrate.add(FragmentationAlgorithm.SINGLE_ATOM);
    algorithmsToIllustrate.add(FragmentationAlgorithm.REFORMULATION);
    algorithmsToIllustrate.add(FragmentationAlgorithm.SHARP_GREEDY);
    if (!draftVersion) {
      algorithmsToIllustrate.add(FragmentationAlgorithm.GREEDY);
      algorithmsToIllustrate.add(FragmentationAlgorithm.GREEDY_WITH_CHECK);
      algorithmsToIllustrate.add(FragmentationAlgorithm.SHARP_GREEDY_WITH_CHECK);
    }

    File directory = new File(executionsDirectory);
    // executionsDirectory must name an existing directory, because listFiles returns null
    // otherwise; the order of files, and so of list entries, depends on the file system.
    for (File file : directory.listFiles()) {
      // Files with any other ending are skipped without being read.
      if (file.getName().endsWith(".out")) {
        QueryExecution execution = QueryExecution.readExecution(file);
        // The dataset name must match exactly, in letter case too; records for other datasets are
        // read but then ignored.
        if (execution.dataset.equals(dataset)) {
          // These tests are separate ifs, not else-ifs, so one record can feed several lists. For
          // example, a PostgreSQL EXHAUSTIVE run under COST_MODEL goes into postgresExecutions,
          // postgresCostFunctionsExecutions, exhaustiveExecutions, queryFragmentations and both
          // algorithm lists.
          if (execution.engine == DatabaseEngine.DB2 && algorithmsToIllustrate.contains(execution.algorithm) && execution.costFunction == CostFunctions.COST_MODEL) {
            db2Executions.add(execution);
          }
          if (execution.engine == DatabaseEngine.POSTGRESQL && algorithmsToIllustrate.contains(execution.algorithm) && execution.costFunction == CostFunctions.POSTGRESQL) {
            postgresExplainExecutions.add(execution);
          }
          if (execution.engine == DatabaseEngine.POSTGRESQL && algorithmsToIllustrate.contains(execution.algorithm) && execution.costFunction == CostFunctions.COST_MODEL) {
            postgresExecutions.add(execution);
          }
          if (execution.engine == DatabaseEngine.MYSQL && algorithmsToIllustrate.contains(execution.algorithm) && execution.costFunction == CostFunctions.COST_MODEL) {
            mysqlExecutionsDB2Constants.add(execution);
          }

          // No cost-function test here, on purpose: this list must hold both COST_MODEL and
          // POSTGRESQL runs so that the cost functions chart can split bars by algorithm and cost
          // function.
          if (execution.engine == DatabaseEngine.POSTGRESQL
                  && algorithmsToIllustrate.contains(execution.algorithm) 
                      && execution.algorithm != FragmentationAlgorithm.SINGLE_ATOM
                      && execution.algorithm != FragmentationAlgorithm.REFORMULATION) {
            postgresCostFunctionsExecutions.add(execution);
            postgresQueryFragmentations.add(execution);
          }
          // The per-algorithm lists from here on test only the algorithm and COST_MODEL, not
          // algorithmsToIllustrate. They take every engine, and only the two algorithm charts
          // narrow to PostgreSQL.
          if (execution.algorithm == FragmentationAlgorithm.EXHAUSTIVE && execution.costFunction == CostFunctions.COST_MODEL) {
            exhaustiveExecutions.add(execution);
            queryFragmentations.add(execution);
            if (execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
              algorithmsAnalysedFragmentationsExecutions.add(execution);
            }
          }
          // The greedy and with-check runs are always gathered into their own lists, but they feed
          // the shared fragmentation and algorithm charts only in the full version, in step with
          // the charts drawn at the end.
          if (execution.algorithm == FragmentationAlgorithm.GREEDY && execution.costFunction == CostFunctions.COST_MODEL) {
            greedyExecutions.add(execution);
            if (!draftVersion) {
              queryFragmentations.add(execution);
            }
            if (!draftVersion && execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
              algorithmsAnalysedFragmentationsExecutions.add(execution);
            }
          }
          if (execution.algorithm == FragmentationAlgorithm.GREEDY_WITH_CHECK && execution.costFunction == CostFunctions.COST_MODEL) {
            greedyWithCheckExecutions.add(execution);
            if (!draftVersion) {
              queryFragmentations.add(execution);
            }
            if (!draftVersion && execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
              algorithmsAnalysedFragmentationsExecutions.add(execution);
            }
          }
          // Unlike greedy and the with-check variants, sharp greedy feeds the shared fragmentation
          // and algorithm lists in both versions, matching its place in the draft set.
          if (execution.algorithm == FragmentationAlgorithm.SHARP_GREEDY && execution.costFunction == CostFunctions.COST_MODEL) {
            sharpGreedyExecutions.add(execution);
            queryFragmentations.add(execution);
            if (execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
              algorithmsAnalysedFragmentationsExecutions.add(execution);
            }
          }
          if (execution.algorithm == FragmentationAlgorithm.SHARP_GREEDY_WITH_CHECK && execution.costFunction == CostFunctions.COST_MODEL) {
            sharpGreedyWithCheckExecutions.add(execution);
            if (!draftVersion) {
              queryFragmentations.add(execution);
            }
            if (!draftVersion && execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
              algorithmsAnalysedFragmentationsExecutions.add(execution);
            }
          }
          // Single atom and reformulation runs reach the running time chart only; they stay out of
          // queryFragmentations and out of the analysed fragmentations chart.
          if (execution.algorithm == FragmentationAlgorithm.SINGLE_ATOM && execution.costFunction == CostFunctions.COST_MODEL) {
            singleAtomExecutions.add(execution);
            if (execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
            }
          }
          if (execution.algorithm == FragmentationAlgorithm.REFORMULATION && execution.costFunction == CostFunctions.COST_MODEL) {
            reformulationExecutions.add(execution);
            if (execution.engine == DatabaseEngine.POSTGRESQL){
              algorithmsRunningTimeExecutions.add(execution);
            }
          }
          // The summary takes every record for the dataset, whatever its engine, algorithm or cost
          // function, including algorithms left out of the draft.
          summary.add(execution);
        }
      }
    }
    // Output names come from plain concatenation with no separator added, so "runs/" with "DBLP"
    // gives "runs/DBLP_querySummary", while "runs" would give "runsDBLP_querySummary" beside the
    // directory.
    csvFormatter.formatSummary(executionsDirectory+dataset+"_querySummary", summary);
    csvFormatter.formatQueryFragmentations(executionsDirectory+dataset+"_queryFragmentations", queryFragmentations);
    csvFormatter.formatQueryFragmentations(executionsDirectory+dataset+"_postgresQueryFragmentations", postgresQueryFragmentations);
    // The size string is set once on the shared formatter, ahead of every chart call below.
    formatter.setSize("size 2048,480");
    String outputFilePrefix = executionsDirectory+dataset;
    // The string array names the execution attributes that split the bars. Charts for one engine
    // group by algorithm, while the cost functions chart groups by algorithm and cost function
    // together.
    formatter.formatQueryingTime(outputFilePrefix+"_db2QueryingTime", new String[]{"algorithm"}, db2Executions, "DB2 query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_postgresqlQueryingTime", new String[]{"algorithm"}, postgresExecutions, "Postgres query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_postgresqlExplainQueryingTime", new String[]{"algorithm"}, postgresExplainExecutions, "Postgres (with Postgres cost function) query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_postgresqlCostFunctionsQueryingTime", new String[]{"algorithm", "costFunction"}, postgresCostFunctionsExecutions, "Query answering time with our cost model wrt query answering with Postgres'' cost model", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_mysqlQueryingTimeWithDB2Constants", new String[]{"algorithm"}, mysqlExecutionsDB2Constants, "MySQL query answering", getDatasetLegendName(dataset));
    // Charts for one algorithm group by engine instead, comparing DB2, PostgreSQL and MySQL runs
    // of that algorithm.
    formatter.formatQueryingTime(outputFilePrefix+"_exhaustiveQueryingTime", new String[]{"engine"}, exhaustiveExecutions, "Exhaustive algorithm query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_sharpGreedyQueryingTime", new String[]{"engine"}, sharpGreedyExecutions, "Sharp greedy algorithm query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_singleAtomQueryingTime", new String[]{"engine"}, singleAtomExecutions, "Single atom algorithm query answering", getDatasetLegendName(dataset));
    formatter.formatQueryingTime(outputFilePrefix+"_reformulationQueryingTime", new String[]{"engine"}, reformulationExecutions, "Plain reformulation algorithm query answering", getDatasetLegendName(dataset));
    // This list holds only PostgreSQL runs of exhaustive and the greedy family, the algorithms fed
    // into it during the scan.
    formatter.formatFragmentationAlgorithmAnalysedFragmentations(outputFilePrefix+"_algorithmsAnalysedFragmentations", new String[]{"algorithm"}, algorithmsAnalysedFragmentationsExecutions, "Algorithms analyzed query covers", getDatasetLegendName(dataset));
    formatter.formatFragmentationAlgorithmTime(outputFilePrefix+"_algorithmsRunningTime", new String[]{"algorithm"}, algorithmsRunningTimeExecutions, "Algorithm running time", getDatasetLegendName(dataset));
    // In draft mode these three charts are not drawn, even though their lists were filled during
    // the scan.
    if (!draftVersion) {
      formatter.formatQueryingTime(outputFilePrefix+"_greedyQueryingTime", new String[]{"engine"}, greedyExecutions, "Greedy algorithm query answering", getDatasetLegendName(dataset));
      formatter.formatQueryingTime(outputFilePrefix+"_greedyWithCheckQueryingTime", new String[]{"engine"}, greedyWithCheckExecutions, "Greedy with check algorithm query answering", getDatasetLegendName(dataset));
      formatter.formatQueryingTime(outputFilePrefix+"_sharpGreedyWithCheckQueryingTime", new String[]{"engine"}, sharpGreedyWithCheckExecutions, "Sharp greedy with check algorithm query answering", getDatasetLegendName(dataset));
    }
  }

  /**
   * Maps a dataset key to the label used in chart legends; the map is rebuilt on every call, and
   * any key outside these four gives null.
   */
  private static String getDatasetLegendName(String dataset) {
    Map<String, String> nameMapper = new HashMap<String, String>();
    nameMapper.put("DBLP", "DBLP");
    nameMapper.put("LUBM_1M", "LUBM (1M)");
    nameMapper.put("LUBM_100M", "LUBM (100M)");
    nameMapper.put("DBpedia", "DBpedia");
    return nameMapper.get(dataset);
  }
}
