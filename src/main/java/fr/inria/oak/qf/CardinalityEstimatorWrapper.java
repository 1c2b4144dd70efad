package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.signature.ConjunctiveQuerySignature;
import fr.inria.oak.estimator.Method2Estimator;
import fr.inria.oak.estimator.MinMaxStaticSummary;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.estimator.SummaryEstimator;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>A CardinalityEstimatorWrapper provides methods to estimate queries
 * cardinalities. This cardinality estimator is based on a summary
 * data structure, which the CardinalityEstimator wraps to provide a
 * more practical usage. Instances of the Cardinality Estimator cache
 * already reformulated and estimated queries. This cache mechanism
 * avoids rework for the estimation.</p>
 *
 * <p>When the summary is stored in the database, instances of this
 * class access it using a connection interface.</p>
 */
public class CardinalityEstimatorWrapper {

  // Summary-based estimator for the cardinality of conjunctive queries.
  private final SummaryEstimator estimator;

  // RDFS reformulator. Used during the cardinality estimation of
  // conjunctive queries.
  private final ReformulatorWrapper reformulator;

  // Cached cardinality estimations of single conjunctive queries, keyed
  // like cachedQueries by the query signature.
  private final Map<String, Double> cachedCardinalities = new HashMap<String, Double>();

  // Cardinality estimation cache statistics: one hit or one miss per estimation() call.
  private int cardinalitiesCacheHits = 0;
  private int cardinalitiesCacheMisses = 0;

  // Cached calculated and cardinality-estimated queries.
  // The cached value is the sum of the estimations of all
  // reformulations of a query.
  private Map<String, Double> cachedQueries;

  // Cached calculated and cardinality-estimated queries statistics.
  private int queriesCacheHits = 0;
  /**
   * Counted only by estimationWithReasoner: one hit or one miss per call.
   */
  private int queriesCacheMisses = 0;

  // Estimations statistics.
  private int estimations = 0;
  /**
   * Summed wall-clock time of the estimations made by estimation() on cache misses; reformulation
   * time is not included.
   */
  private long timeUsageInMilliseconds = 0;

  /**
   * Creates an instance of a CardinalityEstimatorWrapper. Meant
   * to be used with static summaries. In this case, the summary
   * is built based on a workload: a list of queries to be built
   * from.
   *
   * @param conn
   *          Connection used to get statistics over the triple
   *          table.
   * @param encodedTriplesTableName
   *          Name of the table which contains the encoded triples.
   * @param statisticsTableNamePrefix
   *          Name of the prefix of the statistics table.
   * @param statisticsTableNameSuffix
   *          Name of the suffix of the statistics table.
   * @param reformulator
   *          An RDFS reformulator used to reformulate input
   *          conjunctive queries.
   * @param queries
   *          A map containing the queries objects.
   * @throws ReasonerException
   */
  public CardinalityEstimatorWrapper(Connection conn,
    String encodedTriplesTableName, String statisticsTableNamePrefix,
    String statisticsTableNameSuffix, ReformulatorWrapper reformulator,
    Map<String, ConjunctiveQuery> queries) throws ReasonerException {

    MinMaxStaticSummary summary = null;

    // Reformulations of different input queries are appended as they come, so duplicates across
    // queries stay in the workload.
    Collection<ConjunctiveQuery> workload = new ArrayList<ConjunctiveQuery>();

    // The workload is made of all reformulations of the input queries.
    for(Map.Entry<String, ConjunctiveQuery> entry: queries.entrySet()) {

      String name = entry.getKey();
      ConjunctiveQuery query = entry.getValue();

      // Reformulating here means each input query is reformulated once at construction and again
      // on its first estimationWithReasoner call, since that cache starts empty.
      UnionOfConjunctiveQueries reformulations =
        reformulator.reformulate(name, query);

      for (ConjunctiveQuery q: reformulations.getConjunctiveQueries()) {
        workload.add(q);
      }
    }

    // The static summary is built from the whole workload, so every query that may be estimated
    // later should already be in the map passed in.
    summary = new MinMaxStaticSummary(conn, encodedTriplesTableName,
        statisticsTableNamePrefix, statisticsTableNameSuffix, workload);

    estimator = new Method2Estimator(summary);

    this.reformulator = reformulator;

    // Initiating the cache for queries.
    this.cachedQueries = new HashMap<String, Double>();
  }

  /**
   * Meant to be used only if the summary is already loaded in
   * memory.
   */
  public CardinalityEstimatorWrapper(MinMaxSummary summary,
    ReformulatorWrapper reformulator) {

    // No reformulation happens here; the summary is used as given and the query cache starts
    // empty.
    this.estimator = new Method2Estimator(summary);
    this.reformulator = reformulator;

    // Initiating the cache for queries.
    this.cachedQueries = new HashMap<String, Double>();
  }

  /**
   * Perform cardinality estimation for a given conjunctive
   * query.
   *
   * @param query
   *          Query to be estimated.
   * @return Estimation value for the given query.
   */
  public double estimation(ConjunctiveQuery query) {

    // Estimation of one conjunctive query, with no reasoning; queries equal up to variable
    // renaming share one cached value, and only misses are estimated, timed and counted.
    String key = new ConjunctiveQuerySignature(query).toString();
    Double cached = this.cachedCardinalities.get(key);
    if (cached != null) {
      this.cardinalitiesCacheHits++;
      return cached;
    }
    this.cardinalitiesCacheMisses++;

    long start = System.currentTimeMillis();

    double estimation = estimator.estimation(query);

    long finish = System.currentTimeMillis();

    this.timeUsageInMilliseconds += finish - start;
    this.estimations++;

    this.cachedCardinalities.put(key, estimation);
    return estimation;
  }

  /**
   * Perform cardinality estimation of a query with RDFS reasoning.
   * Caches queries. In case of cache hit, the query is neither
   * reformulated nor estimated again.
   *
   * @param name
   *          Name of the reformulation.
   * @param query
   *          Conjunctive query object to be reformulated.
   * @return The estimated cardinality for the given query.
   * @throws ReasonerException
   */
  public double estimationWithReasoner(String name, ConjunctiveQuery query)
    throws ReasonerException {

    // In order to identify a conjunctive query, its signature is
    // generated, which indicates query similarity. When
    // similar queries are identified, the cache is used to obtain
    // their estimation.
    String key = new ConjunctiveQuerySignature(query).toString();

    // The cache is keyed on the original queries rather than on
    // their reformulations.
    if (!this.cachedQueries.containsKey(key)) {
      // Only misses reformulate and estimate, so estimation counts and time grow only on misses.
      this.queriesCacheMisses++;

      UnionOfConjunctiveQueries reformulations =
        reformulator.reformulate(name, query);

      // Sum over the union of reformulations; an empty union gives 0.0, and that 0.0 is cached
      // like any other value.
      double estimation = 0.0d;
      for (ConjunctiveQuery q : reformulations.getConjunctiveQueries()) {
          estimation += this.estimation(q);
      }

      this.cachedQueries.put(key, estimation);
    } else {
      this.queriesCacheHits++;
    }

    // Never null here: the key is either already present or was inserted just above.
    return this.cachedQueries.get(key);
  }

  /**
   * Returns the reformulator which is able to perform query
   * reformulation based on a set of schema statements.
   *
   * @return The reformulator wrapper used by this class.
   */
  public ReformulatorWrapper getReformulator() {
    return this.reformulator;
  }

  // Getters for statistics.
  public int getCardinalitiesCacheHits() {
    return this.cardinalitiesCacheHits;
  }

  public int getCardinalitiesCacheMisses() {
    return this.cardinalitiesCacheMisses;
  }

  public int getQueriesCacheHits() {
    return this.queriesCacheHits;
  }

  public int getQueriesCacheMisses() {
    return this.queriesCacheMisses;
  }

  public int getEstimationsCount() {
    return this.estimations;
  }

  public long getTimeUsageInMilliseconds() {
    return this.timeUsageInMilliseconds;
  }
}
