/*
 * Signals a query name that is absent from the queries file, and puts that name in the message.
 */
package fr.inria.oak.rdfqe;

public class MissingQueryException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingQueryException(String queryName) {
        super("The query " + queryName + " was not found in the given queries file.");
	}
}
