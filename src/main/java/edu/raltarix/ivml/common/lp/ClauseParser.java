/*
 * Parses one clause by splitting the text at the first "<-", reading exactly one head atom before
 * it and at least one body atom after it, and wrapping them in a Clause. The helper scans left to
 * right, skipping white space and commas between atoms, reads a predicate up to its '(' and the
 * terms up to the next ')', and repeats until the text runs out; any malformed piece raises
 * IllegalArgumentException with the offending text.
 */
package edu.raltarix.ivml.common.lp;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses clauses such as {@code Q(?0,?1)<-<http://a#P>(?0,?1), <http://a#A>(?0)}. A predicate is
 * either an IRI in angle brackets or a name; terms starting with '?' are variables, others are
 * constants (surrounding double quotes are dropped).
 */
public class ClauseParser {

	public Clause parseClause(String text) {
		int arrow = text.indexOf("<-");
		if (arrow < 0)
			throw new IllegalArgumentException("Not a clause (no '<-'): " + text);
		List<Atom> head = parseAtoms(text.substring(0, arrow));
		// Zero head atoms (an empty left side) and two or more both fail here.
		if (head.size() != 1)
			throw new IllegalArgumentException("A clause needs exactly one head atom: " + text);
		List<Atom> body = parseAtoms(text.substring(arrow + 2));
		if (body.isEmpty())
			throw new IllegalArgumentException("Empty clause body: " + text);
		return new Clause(head.get(0), body);
	}

	/**
	 * Returns an empty list for empty or all-blank input, which the caller turns into an error.
	 */
	private static List<Atom> parseAtoms(String s) {
		List<Atom> atoms = new ArrayList<Atom>();
		int i = 0;
		int n = s.length();
		while (true) {
			while (i < n && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ','))
				i++;
			if (i >= n)
				return atoms;
			int open;
			String predicate;
			// An IRI predicate ends at the first '>' and may be followed only by white space
			// before its '('.
			if (s.charAt(i) == '<') {
				int close = s.indexOf('>', i);
				if (close < 0)
					throw new IllegalArgumentException("Unclosed IRI in: " + s);
				predicate = s.substring(i, close + 1);
				open = s.indexOf('(', close);
				if (open < 0 || !s.substring(close + 1, open).trim().isEmpty())
					throw new IllegalArgumentException("Expected '(' after " + predicate);
			} else {
				open = s.indexOf('(', i);
				if (open < 0)
					throw new IllegalArgumentException("Expected '(' in: " + s.substring(i));
				predicate = s.substring(i, open).trim();
			}
			// The term list ends at the first ')' after '(' and is then split at every comma.
			int close = s.indexOf(')', open);
			if (close < 0)
				throw new IllegalArgumentException("Expected ')' in: " + s.substring(i));
			List<String> terms = new ArrayList<String>();
			String args = s.substring(open + 1, close).trim();
			if (!args.isEmpty()) {
				for (String t : args.split(",")) {
					t = t.trim();
					// Quotes are dropped only when the term both starts and ends with one, so
					// "\"x\"" gives x while "\"\"" becomes empty and fails below.
					if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\""))
						t = t.substring(1, t.length() - 1);
					if (t.isEmpty())
						throw new IllegalArgumentException("Empty term in: " + s.substring(i, close + 1));
					terms.add(t);
				}
			}
			// An atom written as P() gets no terms, arity 0.
			atoms.add(new Atom(predicate, terms));
			i = close + 1;
		}
	}
}
