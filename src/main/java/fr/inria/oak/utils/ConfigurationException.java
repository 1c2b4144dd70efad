package fr.inria.oak.utils;

/**
 * Raised when the settings of a program are missing or wrong.
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can leave constructors such as Config's without being declared.
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
