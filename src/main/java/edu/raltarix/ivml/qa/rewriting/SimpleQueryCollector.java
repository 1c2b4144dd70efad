package edu.raltarix.ivml.qa.rewriting;

import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.qa.lp.theory.FCTheory;

/**
 * A simple query collector: it does not do any collection/processing of its own.
 */
public class SimpleQueryCollector extends QueryCollector {

    /**
     * Initialize by creating a QueryCollector
     * @param fc              The theory, could be null if one was not used
     * @param initQuery       The first query, the one to start the rewriting with
     * @param removeRedundant True if redundant queries should be removed
     */
    public SimpleQueryCollector(FCTheory fc, Clause initQuery, boolean removeRedundant) {
        // All collection and redundancy handling lives in the parent; this subclass only makes
        // processQuery a no-op.
        super(fc, initQuery, removeRedundant);
    }

    /**
     * Don't do anything with the processed query
     * @param c The FOL-clause to process
     */
    public void processQuery(Clause c) { }
}
