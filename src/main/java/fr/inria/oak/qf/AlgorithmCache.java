/*
 * Memoises, per query name, the costs of fragmentations and fragments and the cardinalities of
 * fragments, with hit and miss counters for each cache. getInstance returns one shared instance
 * per name, created on first request. Costs are computed by a single static CostFunction, which
 * must be set with setCostFunction before any cost is asked for. On a miss the value is computed
 * once, stored, and then read back from the map.
 */
package fr.inria.oak.qf;

import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.util.HashMap;
import java.util.Map;

public class AlgorithmCache {
	/**
	 * One cache per query name, kept for the life of the class.
	 */
	private static final Map<String,AlgorithmCache> instances = new HashMap<String,AlgorithmCache>();
	/**
	 * Shared by every instance; Algorithm.run refuses to start while it is null.
	 */
	private static CostFunction costFunction;

	public final String queryName;
	private final Map<Fragmentation,Double> fragmentationCosts;
	private int fragmentationCostCacheHits;
	private int fragmentationCostCacheMisses;
	private final Map<Fragment,Double> fragmentCosts;
	private int fragmentCostCacheHits;
	private int fragmentCostCacheMisses;
	private final Map<Fragment,Double> cardinality;
	private int cardinalityCacheHits;
	private int cardinalityCacheMisses;

	/**
	 * Lazily creates the cache for a name; repeated calls with the same name return the same
	 * object.
	 */
	public static AlgorithmCache getInstance( final String queryName ) {
		if( !instances.containsKey( queryName ) ) instances.put( queryName, new AlgorithmCache( queryName ) );
		return instances.get( queryName );
	}

	public static void setCostFunction( final CostFunction costFunction ) { AlgorithmCache.costFunction = costFunction; }

	public static boolean hasCostFunction() {
		if( costFunction != null ) return true;
		else return false;
	}

	private AlgorithmCache( final String queryName ) {
		this.queryName = queryName;
		fragmentationCosts = new HashMap<Fragmentation,Double>();
		fragmentationCostCacheHits = 0;
		fragmentationCostCacheMisses = 0;
		fragmentCosts = new HashMap<Fragment,Double>();
		fragmentCostCacheHits = 0;
		fragmentCostCacheMisses = 0;
		cardinality = new HashMap<Fragment,Double>();
		cardinalityCacheHits = 0;
		cardinalityCacheMisses = 0;
	}

	/**
	 * A miss calls the cost function once; every later call with an equal fragmentation counts a
	 * hit and returns the stored value.
	 */
	public Double getCost( final Fragmentation fragmentation ) throws CostFunctionException {
		if( fragmentationCosts.containsKey( fragmentation ) ) {
			fragmentationCostCacheHits += 1;
		} else {
			fragmentationCostCacheMisses += 1;
			fragmentationCosts.put( fragmentation, costFunction.getCost( fragmentation ) );
		}

		return fragmentationCosts.get( fragmentation );
	}

	public int getFragmentationCostCacheHits() { return fragmentationCostCacheHits; }

	public int getFragmentationCostCacheMisses() { return fragmentationCostCacheMisses; }

	/**
	 * Keyed by fragment only: the fragmentation is used just on the first miss, so later calls for
	 * an equal fragment return that cost whatever fragmentation is passed.
	 */
	public Double getCost( final Fragment fragment, final Fragmentation fragmentation ) throws CostFunctionException {
		if( fragmentCosts.containsKey( fragment ) ) {
			fragmentCostCacheHits += 1;
		} else {
			fragmentCostCacheMisses += 1;
			fragmentCosts.put( fragment, costFunction.getCost( fragment, fragmentation ) );
		}

		return fragmentCosts.get( fragment );
	}

	public int getFragmentCostCacheHits() { return fragmentCostCacheHits; }

	public int getFragmentCostCacheMisses() { return fragmentCostCacheMisses; }

	public Double getCardinality( final Fragment fragment ) throws ReasonerException {
		if( cardinality.containsKey( fragment ) ) {
			cardinalityCacheHits += 1;
		} else {
			cardinalityCacheMisses += 1;
			// Computed by the fragment itself, not by the cost function.
			cardinality.put( fragment, fragment.cardinality() );
		}

		return cardinality.get( fragment );
	}

	public int getCardinalityCacheHits() { return cardinalityCacheHits; }

	public int getCardinalityCacheMisses() { return cardinalityCacheMisses; }

	/**
	 * Sums the cardinality hits of all instances; caches holding 3 and 4 hits give 7.
	 */
	public static int getTotalCardinalityCacheHits() {
		int cacheHits = 0;

		for( Map.Entry<String,AlgorithmCache> entry: instances.entrySet() )
			cacheHits += entry.getValue().getCardinalityCacheHits();

		return cacheHits;
	}

	public static int getTotalCardinalityCacheMisses() {
		int cacheMisses = 0;

		for( Map.Entry<String,AlgorithmCache> entry: instances.entrySet() )
			cacheMisses += entry.getValue().getCardinalityCacheMisses();

		return cacheMisses;
	}
}
