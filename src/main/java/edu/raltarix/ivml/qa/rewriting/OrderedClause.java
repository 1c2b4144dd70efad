package edu.raltarix.ivml.qa.rewriting;

import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.common.lp.ClauseWrapper;

/**
 * Wraps around clause in order to also store the memberships to the various levels of the PSN minimisation set
 */
public class OrderedClause implements ClauseWrapper {
    private Clause clause;
    private int order;

    /**
     * Create a new OrderedClause
     *
     * @param clause The clause to wrap
     * @param order  The order of the PSN set the clause belongs to
     */
    public OrderedClause(Clause clause, int order) {
        this.clause = clause;
        this.order = order;
    }

    /**
     * Check if this clause belongs to the top PSN set
     *
     * @return true if it's the first PSN level
     */
    public boolean isTop() {
        // Order 0 marks the top PSN level; any other value, negative included, counts as not top.
        if (this.order == 0) return true;
        return false;
    }

    /**
     * Get this clause's order
     * The order denotes the PSN level it belongs to
     *
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * Return the wrapped clause
     *
     * @return the internal Clause object
     */
    public Clause getClause() {
        return clause;
    }

    /**
     * Delegates to the wrapped clause, so subsumption ignores both wrappers' orders; any
     * ClauseWrapper type may be compared, not only OrderedClause.
     */
    public <U extends ClauseWrapper> boolean isCCSubsumedBy(U c) {
        return clause.isCCSubsumedBy(c.getClause());
    }

    /**
     * Return the clause as string
     */
    public String toString() {
        return clause.toString();
    }
}
