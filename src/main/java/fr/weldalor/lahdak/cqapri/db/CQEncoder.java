package fr.weldalor.lahdak.cqapri.db;

import edu.raltarix.ivml.common.lp.Atom;
import edu.raltarix.ivml.common.lp.Clause;

import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentValueException;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes a query for the encoded tables: each body predicate becomes the name of its encoded
 * table, "t_" followed by the dictionary key of the predicate, and each constant becomes its
 * dictionary key. A value missing from the dictionary is encoded as key -1, which matches no
 * data (for a predicate, a table that does not exist).
 */
public class CQEncoder {

	public static final String TABLE_PREFIX = "t_";
	public static final int ABSENT = -1;

	public Clause encode(Clause query, Dictionary dictionary) throws DictionaryException {
		List<Atom> body = new ArrayList<Atom>();
		for (Atom a : query.getBody()) {
			List<String> terms = new ArrayList<String>();
			for (String t : a.getTerms())
				terms.add(Atom.isVariable(t) ? t : String.valueOf(key(dictionary, t)));
			// The table name is the prefix plus the predicate's key: key 7 gives t_7, and an
			// unknown predicate gives t_-1.
			body.add(new Atom(TABLE_PREFIX + key(dictionary, a.getPredicate()), terms));
		}
		// Only the body is encoded; the head is kept as given.
		return new Clause(query.getHead(), body);
	}

	private static int key(Dictionary dictionary, String value) throws DictionaryException {
		try {
			return dictionary.getKey(value);
		} catch (InexistentValueException e) {
			return ABSENT;
		}
	}
}
