/*
 * Checked exception for a query that cannot be turned into SQL.
 */
package fr.inria.oak.sqlt;

public class QueryConversionException extends Exception {
	private static final long serialVersionUID = 5254036641103673714L;

	public QueryConversionException(String msg) {
        super(msg);
    }
}
