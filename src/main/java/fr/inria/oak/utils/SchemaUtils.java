package fr.inria.oak.utils;

import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helpers on RDFS schemas: their constants, and their translation to and from dictionary keys.
 */
public class SchemaUtils {

	/**
	 * A value translation: a URI to its key, or a key back to its URI.
	 */
	private interface Translation<E extends Exception> {
		/**
		 * E lets encode throw InexistentValueException and decode throw InexistentKeyException
		 * through the same translate.
		 */
		String apply(String value) throws DictionaryException, E;
	}

	/**
	 * The URIs of the schema's classes and properties, in a new mutable set.
	 */
	public static Set<String> getConstants(Schema schema) {
		Set<String> constants = new HashSet<String>(schema.getAllClasses());
		// A URI that is both a class and a property appears once.
		constants.addAll(schema.getAllProperties());
		return constants;
	}

	/**
	 * The same schema with every URI replaced by its dictionary key.
	 */
	public static Schema encode(Schema schema, final Dictionary dictionary) throws DictionaryException,
			InexistentValueException {
		return translate(schema, new Translation<InexistentValueException>() {
			public String apply(String value) throws DictionaryException, InexistentValueException {
				// Keys are kept as decimal strings, which decode parses back.
				return dictionary.getKey(value).toString();
			}
		});
	}

	/**
	 * The same schema with every dictionary key replaced by its URI.
	 */
	public static Schema decode(Schema schema, final Dictionary dictionary) throws DictionaryException,
			InexistentKeyException {
		return translate(schema, new Translation<InexistentKeyException>() {
			public String apply(String value) throws DictionaryException, InexistentKeyException {
				// Every value must be a decimal key; anything else throws NumberFormatException.
				return dictionary.getValue(Integer.parseInt(value));
			}
		});
	}

	private static <E extends Exception> Schema translate(Schema schema, Translation<E> translation)
			throws DictionaryException, E {
		Map<String, Set<String>> subClasses = new HashMap<String, Set<String>>();
		for (String c : schema.getAllClasses()) {
			// getSubClasses also holds the class itself, which is not one of its sub classes
			Set<String> sub = new HashSet<String>(schema.getSubClasses(c));
			sub.remove(c);
			// A class without proper sub classes gets no entry.
			if (!sub.isEmpty()) {
				subClasses.put(translation.apply(c), translate(sub, translation));
			}
		}
		Map<String, Set<String>> subProperties = new HashMap<String, Set<String>>();
		for (String p : schema.getAllProperties()) {
			Set<String> sub = new HashSet<String>(schema.getSubProperties(p));
			// As for classes, the property itself is dropped, and a property without proper sub
			// properties gets no entry.
			sub.remove(p);
			if (!sub.isEmpty()) {
				subProperties.put(translation.apply(p), translate(sub, translation));
			}
		}
		Map<String, Set<String>> ranges = new HashMap<String, Set<String>>();
		for (String range : schema.getAllRanges()) {
			// Each range maps to the translated properties that have that range. Domains follow
			// below in the same way.
			ranges.put(translation.apply(range), translate(schema.getPropertiesForRange(range), translation));
		}
		Map<String, Set<String>> domains = new HashMap<String, Set<String>>();
		for (String domain : schema.getAllDomains()) {
			domains.put(translation.apply(domain), translate(schema.getPropertiesForDomain(domain), translation));
		}
		// Every class and property is translated, including those in no relation.
		return new Schema(translate(schema.getAllClasses(), translation),
				translate(schema.getAllProperties(), translation), subClasses, subProperties, ranges, domains);
	}

	private static <E extends Exception> Set<String> translate(Set<String> values, Translation<E> translation)
			throws DictionaryException, E {
		Set<String> result = new HashSet<String>();
		for (String value : values) {
			// Two values that translate to the same string merge into one element.
			result.add(translation.apply(value));
		}
		return result;
	}
}
