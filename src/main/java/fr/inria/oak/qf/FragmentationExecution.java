/*
 * Records one fragmentation run: the algorithm, engine, dataset, query and cost settings it used,
 * the resulting fragmentation, its timing and cost progression, and the reformulator and
 * cardinality-estimator cache statistics. The record is saved to and loaded from JSON with Gson,
 * under a file name built from its settings. The static helpers parse such a file name back into
 * those settings by splitting on dots, so no setting may contain a dot if the name is to be read
 * back. toString renders every figure as a multi-line report.
 */
package fr.inria.oak.qf;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.db.DatabaseEngine;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Map;

public class FragmentationExecution {

  protected static final Charset CHARSET = Charsets.UTF_8;

  public final FragmentationAlgorithm algorithm;
  public final DatabaseEngine engine;
  public final String dataset;
  public final String queryName;
  public final CostFunctions costFunction;
  public final String costModelConstantsName;

  public final IntFragmentation fragmentation;
  public final long fragmentationTimeInMilliseconds;
  public final Map<Long, Double> fragmentationProgression; // timestamp -> cost
  public final int fragmentationAnalysedFragmentations;

  public final long reformulatorTimeInMilliseconds;
  public final int reformulatorCacheHits;
  public final int reformulatorCacheMisses;

  public final long cardinalityEstimatorTimeInMilliseconds;
  public final int cardinalityEstimatorCardinalitiesCacheHits;
  public final int cardinalityEstimatorCardinalitiesCacheMisses;
  public final int cardinalityEstimatorQueriesCacheHits;
  public final int cardinalityEstimatorQueriesCacheMisses;
  public final int cardinalityEstimatorEstimationsCount;

  /**
   * Parameter order differs from field order: the estimations count comes before the cache hit and
   * miss pairs, and cardinalityEstimatorCacheHits and cardinalityEstimatorCacheMisses fill the
   * cardinalities cache fields, not the queries cache ones, so arguments must be passed in exactly
   * this order.
   */
  public FragmentationExecution(FragmentationAlgorithm algorithm, DatabaseEngine engine, String dataset,
    String queryName, IntFragmentation fragmentation, long fragmentationTimeInMilliseconds,
    Map<Long, Double> fragmentationProgression, int fragmentationAnalysedFragmentations,
    long reformulatorTimeInMilliseconds, int reformulatorCacheHits, int reformulatorCacheMisses,
    long cardinalityEstimatorTimeInMilliseconds, int cardinalityEstimatorEstimationsCount,
    int cardinalityEstimatorCacheHits, int cardinalityEstimatorCacheMisses,
    int cardinalityEstimatorQueriesCacheHits, int cardinalityEstimatorQueriesCacheMisses,
    CostFunctions costFunction, String costModelConstantsName) {
    this.algorithm = algorithm;
    this.engine = engine;
    this.dataset = dataset;
    this.queryName = queryName;

    this.fragmentation = fragmentation;
    this.fragmentationTimeInMilliseconds = fragmentationTimeInMilliseconds;
    this.fragmentationProgression = fragmentationProgression;
    this.fragmentationAnalysedFragmentations = fragmentationAnalysedFragmentations;

    this.reformulatorTimeInMilliseconds = reformulatorTimeInMilliseconds;
    this.reformulatorCacheHits = reformulatorCacheHits;
    this.reformulatorCacheMisses = reformulatorCacheMisses;

    this.cardinalityEstimatorTimeInMilliseconds = cardinalityEstimatorTimeInMilliseconds;
    this.cardinalityEstimatorCardinalitiesCacheHits = cardinalityEstimatorCacheHits;
    this.cardinalityEstimatorCardinalitiesCacheMisses = cardinalityEstimatorCacheMisses;
    this.cardinalityEstimatorQueriesCacheHits = cardinalityEstimatorQueriesCacheHits;
    this.cardinalityEstimatorQueriesCacheMisses = cardinalityEstimatorQueriesCacheMisses;
    this.cardinalityEstimatorEstimationsCount = cardinalityEstimatorEstimationsCount;

    this.costFunction = costFunction;
    this.costModelConstantsName = costModelConstantsName;
  }

  @Override
  public String toString() {
    String str =
      "Algorithm: " + algorithm.toString() + "\n" + "Engine: " + engine.toString() + "\n" +
        "Dataset: " + dataset + "\n" + "Query: " + queryName + "\n" + "Fragmentation: " +
        fragmentation.toString() + "\n" + "Fragmentation execution time (ms): " +
        Long.toString(fragmentationTimeInMilliseconds) + "\n" +
        "Fragmentation progression (timestamp => cost): " + fragmentationProgression.toString() + "\n" +
        "Fragmentation cost function: " + costFunction.toString() + "\n";
    // The constants name line appears only for the COST_MODEL cost function; for any other
    // function it is left out of the report, though it still goes into the output file name.
    if (costFunction == CostFunctions.COST_MODEL) {
      str += "Fragmentation constants name: " + costModelConstantsName + "\n";
    }
    str +=
      "Fragmentation analysed states: " +
        Integer.toString(fragmentationAnalysedFragmentations) + "\n" +
        "Reformulator execution time (ms): " + Long.toString(reformulatorTimeInMilliseconds) + "\n" +
        "Reformulator cache hits: " + Integer.toString(reformulatorCacheHits) + "\n" +
        "Reformulator cache misses: " + Integer.toString(reformulatorCacheMisses) + "\n" +
        "Cardinality estimator execution time (ms): " +
        Long.toString(cardinalityEstimatorTimeInMilliseconds) + "\n" +
        "Cardinality estimator estimations count: " +
        Integer.toString(cardinalityEstimatorEstimationsCount) + "\n" +
        "Cardinality estimator queries cache hits: " +
        Integer.toString(cardinalityEstimatorQueriesCacheHits) + "\n" +
        "Cardinality estimator queries cache misses: " +
        Integer.toString(cardinalityEstimatorQueriesCacheMisses) + "\n" +
        "Cardinality estimator cardinalities cache hits: " +
        Integer.toString(cardinalityEstimatorCardinalitiesCacheHits) + "\n" +
        "Cardinality estimator cardinalities cache misses: " +
        Integer.toString(cardinalityEstimatorCardinalitiesCacheMisses) + "\n";
    return str;
  }

  public String getOutputFileName() {
    return FragmentationExecution.getOutputFileName(algorithm, dataset, engine, queryName, costFunction,
      costModelConstantsName);
  }

  public void write(String outputDirectory) throws IOException {
    FragmentationExecution.writeExecution(outputDirectory, this);
  }

  public static void writeExecution(String outputDirectory, FragmentationExecution execution)
    throws IOException {
    // Gson writes every instance field, including the nested fragmentation and the progression
    // map; the static CHARSET is not serialized.
    Gson gson = new Gson();
    String json = gson.toJson(execution);

    // The directory string is joined to the file name with no separator added, so it must already
    // end with one; an existing file with the same name is overwritten.
    Files.write(json,
      new File(outputDirectory + execution.getOutputFileName()), CHARSET);
  }

  public static FragmentationExecution readExecution(File file) throws IOException {
    Gson gson = new Gson();
    String json = Files.toString(file, CHARSET);
    // The token resolves to FragmentationExecution itself; Gson fills the fields from JSON keys,
    // which match the field names that writeExecution wrote.
    Type type = new TypeToken<FragmentationExecution>() {
    }.getType();
    return gson.fromJson(json, type);
  }

  // HELPERS

  public static String getOutputFileName(FragmentationAlgorithm algorithm, String dataset,
    DatabaseEngine engine, String queryName, CostFunctions costFunction, String costModelConstantsName) {
    // Joins six settings with dots and appends "out", giving seven dot-separated parts; for
    // example algorithm GREEDY, dataset d, constants c and query q1 give GREEDY.d, then the engine
    // and cost function, then c.q1.out. A null constants name becomes the text "null", and a dot
    // inside any setting adds parts, so the getters below would reject the name.
    return algorithm.toString() + "." + dataset + "." + engine.toString() + "." +
      costFunction.toString() + "." + costModelConstantsName + "." + queryName + ".out";
  }

  public static FragmentationAlgorithm getAlgorithm(String outputFileName) {
    // valueOf needs the exact constant name; this matches because the name was written with
    // toString, which this enum does not override. An unknown name throws
    // IllegalArgumentException.
    return FragmentationAlgorithm.valueOf(getOutputFileNameParts(outputFileName)[0]);
  }

  public static String getDataset(String outputFileName) {
    return getOutputFileNameParts(outputFileName)[1];
  }

  public static DatabaseEngine getDatabaseEngine(String outputFileName) {
    // Parsed with valueOf, so this reads back correctly only if the engine's toString, used when
    // the name was written, returns its constant name; the same holds for the cost function below.
    return DatabaseEngine.valueOf(getOutputFileNameParts(outputFileName)[2]);
  }

  public static CostFunctions getCostFunction(String outputFileName) {
    return CostFunctions.valueOf(getOutputFileNameParts(outputFileName)[3]);
  }

  public static String getCostModelConstantsName(String outputFileName) {
    // Returned exactly as written, so a null constants name comes back as the string "null".
    return getOutputFileNameParts(outputFileName)[4];
  }

  public static String getQueryName(String outputFileName) {
    return getOutputFileNameParts(outputFileName)[5];
  }

  private static String[] getOutputFileNameParts(String outputFileName) {
    // split takes a regular expression, hence the escaped dot; trailing empty strings are dropped,
    // so a name ending in a dot yields fewer parts.
    String[] parts = outputFileName.split("\\.");
    // Exactly seven parts are required, six settings plus the suffix; the suffix is checked only
    // by this count, not by its value.
    if (parts.length != 7) {
      throw new IllegalArgumentException("The ouput file name is not valid.");
    }

    return parts;
  }

}
