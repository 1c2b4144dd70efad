package fr.inria.oak.conjunctivequery.parser;

/**
 * Thrown when a queries file does not follow the query syntax.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller that reads a queries file must handle or declare it.
	 */
	public ParseException(String message) {
		super(message);
	}
}
