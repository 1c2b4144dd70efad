package fr.inria.oak.estimator;

/**
 * Checked exception thrown when a statistics file has a section name that cannot be read.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * ParseException imitates behaviour of all checked exceptions
	 * 
	 * @param message
	 *            exception description
	 */
	public ParseException(final String message) {
		super(message);
	}
}
