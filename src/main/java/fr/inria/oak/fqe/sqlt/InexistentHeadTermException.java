/*
 * Checked exception signalling that a query head term appears in no fragment head. Its message
 * names the term.
 */
package fr.inria.oak.fqe.sqlt;

import fr.inria.oak.conjunctivequery.Term;

public final class InexistentHeadTermException extends Exception {

    private static final long serialVersionUID = 1L;

    public InexistentHeadTermException(Term term) {
        super("The term " + term.toString() + " does not appear in any fragments head.");
    }
}
