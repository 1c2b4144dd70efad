package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reformulator wrapper with caching facilities.
 * <p>
 * We only hit the reformulator if needed.
 * <p>
 * Reformulator wraps an actual reasoner and implements
 * the {@link Reasoner} interface by delegating the reformulation to it,
 * caching the reformulations by query name. Reformulating a query without
 * a name is not supported.
 * 
 */
public class ReformulatorWrapper implements Reasoner {

	/* Name to UCQ reformulation */
	private final Map<String, UnionOfConjunctiveQueries> reformulations;

	/**
	 * The wrapped reasoner, called only on a cache miss.
	 */
	private final Reasoner reasoner;

	/* Cache hits */
	private int cacheHits = 0;

	/* Cache misses */
	private int cacheMisses = 0;

	/* Elapsed time for reformulation calls */
	private long timeUsageInMilliseconds = 0L;

	public ReformulatorWrapper(Reasoner reasoner) {
		reformulations = new HashMap<String, UnionOfConjunctiveQueries>();
		this.reasoner = reasoner;
	}

	/**
	 * Entries are keyed only by name, so two different queries given the same name share one
	 * reformulation and the second is never reformulated.
	 */
	@Override
	public UnionOfConjunctiveQueries reformulate(String name, ConjunctiveQuery query) throws ReasonerException {
		if (this.reformulations.containsKey(name)) {
			this.cacheHits++;
		} else {
			this.cacheMisses++;
			
			// Hit the reformulator
			long start = System.currentTimeMillis();
			UnionOfConjunctiveQueries queryReformulations = this.reasoner.reformulate(query);
			// Only the time spent in the wrapped reasoner is counted; cache hits add nothing.
			this.timeUsageInMilliseconds += System.currentTimeMillis() - start;

			this.reformulations.put(name, queryReformulations);
		}
		return this.reformulations.get(name);
	}
	
	public int getCacheHits() {
		return this.cacheHits;
	}
	
	public int getCacheMisses() {
		return this.cacheMisses;
	}
	
	/**
	 * @return The time used by reformulation calls in milliseconds.
	 */
	public long getTimeUsageInMilliseconds() {
		return this.timeUsageInMilliseconds;
	}
	
	/**
	 * The unnamed form cannot be cached, so it always fails rather than silently bypassing the
	 * cache.
	 */
	@Override
	public UnionOfConjunctiveQueries reformulate(ConjunctiveQuery query)
			throws ReasonerException {
		throw new ReasonerException(new UnsupportedOperationException());
	}
}
