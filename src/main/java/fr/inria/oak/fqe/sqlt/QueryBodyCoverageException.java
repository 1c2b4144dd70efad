/*
 * Checked exception thrown when a fragmentation reports that it does not cover the query body. Its
 * message embeds the fragmentation's text.
 */
package fr.inria.oak.fqe.sqlt;

import fr.inria.oak.qf.Fragmentation;

public final class QueryBodyCoverageException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryBodyCoverageException(Fragmentation fragmentation) {
        super("The fragmentation (" + fragmentation.toString()
                + ") don't provide a complete coverage for the query (body).");
    }
}
