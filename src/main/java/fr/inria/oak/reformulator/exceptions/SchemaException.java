package fr.inria.oak.reformulator.exceptions;

/**
 * Checked exception for schema errors, carrying only a message.
 */
public class SchemaException extends Exception {

	private static final long serialVersionUID = -7810559595945119702L;

	public SchemaException(String msg) {
		super(msg);
	}
	
}
