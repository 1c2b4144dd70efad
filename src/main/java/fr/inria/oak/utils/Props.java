package fr.inria.oak.utils;

import java.util.Properties;

/**
 * Typed access to settings. A key is looked up in the given {@link Properties} in order, the
 * first one that defines it wins; values are trimmed.
 */
public class Props {

	private final Properties[] properties;

	public Props(Properties... properties) {
		// The array is kept, not copied. With no Properties, every key is undefined.
		this.properties = properties;
	}

	private String lookup(String key) {
		for (Properties p : properties) {
			String value = p.getProperty(key);
			if (value != null) {
				// Trimmed, so a value of only spaces is the empty string, not undefined.
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * Mandatory key.
	 *
	 * @throws UndefinedPropertyException if the key is not defined
	 */
	public String getString(String key) {
		String value = lookup(key);
		if (value == null) {
			throw new UndefinedPropertyException(key);
		}
		return value;
	}

	public String getString(String key, String defaultValue) {
		String value = lookup(key);
		return value == null ? defaultValue : value;
	}

	public int getInt(String key, int defaultValue) {
		String value = lookup(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Property '" + key + "' must be an integer (found '" + value + "').");
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = lookup(key);
		// Only true, in any case, gives true. yes or 1 give false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Mandatory key.
	 *
	 * @throws UndefinedPropertyException if the key is not defined
	 */
	public float getFloat(String key) {
		// A missing key raises UndefinedPropertyException; a malformed value raises
		// ConfigurationException.
		String value = getString(key);
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Property '" + key + "' must be a number (found '" + value + "').");
		}
	}
}
