package edu.raltarix.ivml.qa.rewriting;

import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.qa.lp.theory.FCTheory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the queries produced while rewriting one initial query. The initial query is the top
 * (order 0); each rewriting step adds one to the order. With removeRedundant, a query subsumed
 * by a collected one is not kept, and collected queries subsumed by a new one are dropped.
 */
public abstract class QueryCollector {

	protected final FCTheory theory;
	protected final boolean removeRedundant;
	private final List<OrderedClause> collected = new ArrayList<OrderedClause>();

	/**
	 * @param fc              The theory, could be null if one was not used
	 * @param initQuery       The first query, the one to start the rewriting with
	 * @param removeRedundant True if redundant queries should be removed
	 */
	public QueryCollector(FCTheory fc, Clause initQuery, boolean removeRedundant) {
		this.theory = fc;
		this.removeRedundant = removeRedundant;
		// Runs from this constructor, so processQuery sees the initial query before any subclass
		// constructor body has run.
		addQuery(initQuery, 0);
	}

	/**
	 * Offers a query to the collection.
	 * @return the wrapped query if it was kept, null if it was redundant
	 */
	public OrderedClause addQuery(Clause c, int order) {
		OrderedClause oc = new OrderedClause(c, order);
		for (OrderedClause o : collected)
			if (removeRedundant ? oc.isCCSubsumedBy(o) : (oc.isCCSubsumedBy(o) && o.isCCSubsumedBy(oc)))
				return null;
		// Dropping collected queries that the new one subsumes keeps no query subsumed by another.
		// A dropped query then fails contains.
		if (removeRedundant)
			for (Iterator<OrderedClause> it = collected.iterator(); it.hasNext();)
				if (it.next().isCCSubsumedBy(oc))
					it.remove();
		collected.add(oc);
		// processQuery is called for every kept query, including ones dropped later by a more
		// general query.
		processQuery(c);
		return oc;
	}

	/** True while the query has not been dropped as redundant. */
	public boolean contains(OrderedClause oc) {
		// Linear in the number of collected queries.
		return collected.contains(oc);
	}

	/**
	 * @return the collected queries, none subsumed by another when removeRedundant is set
	 */
	public List<Clause> getFilteredRewritings() {
		// In order of addition.
		List<Clause> l = new ArrayList<Clause>(collected.size());
		for (OrderedClause oc : collected)
			l.add(oc.getClause());
		return l;
	}

	/**
	 * Called for each query kept in the collection.
	 * @param c The FOL-clause to process
	 */
	public abstract void processQuery(Clause c);
}
