/*
 * Base for query cost estimators that act as a Comparator, ordering queries by raw cost. Each
 * estimator has an optional per-query cost cache and an optional normalization into (-1, 1). A
 * non-null cache map is what marks caching as on, and switching caching off drops the map with its
 * entries. Here getCost only reads the cache, returning null on a miss or when caching is off.
 */
package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.Query;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class CostEstimator implements Comparator<Query> {

	private Map<Query, Double> cache = null;
	private Normalizers normalizer = null;
	
	public CostEstimator() {
		this(false, null);
	}
	
	public CostEstimator(boolean useCache) {
		this(useCache, null);
	}
	
	public CostEstimator(boolean useCache, Normalizers normalizer) {
		if (useCache)
			cache = new HashMap<Query, Double>();
		
		this.normalizer = normalizer;
	}
	
	public void setUseCache(boolean useCache) {
		if (useCache && cache == null)
			cache = new HashMap<Query, Double>();
		else if (!useCache)
			cache = null;
	}
	
	protected boolean useCache() {
		if (cache != null) return true;
		return false;
	}
	
	protected void clearCache() {
		cache.clear();
	}
	
	public Double getCost(Query o) {
		
		Double result = null;
		if (useCache()) {
			if ((result = cache.get(o)) != null) 
				return result;
		}
		return result;
	}
	
	public Double getNormalizedCost(Query o) {
		
		Double result = getCost(o);
		
		if (normalizer == null) return result;
		
		if (result == 0) return result;
		
		switch (normalizer) {
			case DEFAULT:
				return normalizeDefault(result);
		}
		return normalizeDefault(result);
	}
	
	protected Double normalizeDefault(Double result) {
		// Maps x to sign(x)·(1 − 1/(|x|+1)), which keeps sign and order. A cost of 3 becomes 1 −
		// 1/4 = 0.75.
		return Math.signum(result)*(1-(1/(Math.abs(result) + 1)));
	}

	@Override
	public int compare(Query o1, Query o2) {
		// compares the raw costs, not the normalized ones
		
		double s1 = getCost(o1);
		double s2 = getCost(o2);
		if (s1 - s2 > 0) return 1;
		if ((s1 - s2) < 0) return -1;
		
		return 0;
	}
	
	protected enum Normalizers {
		DEFAULT;
	}
}
