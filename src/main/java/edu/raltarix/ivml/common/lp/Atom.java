package edu.raltarix.ivml.common.lp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An atom: a predicate applied to terms. Terms starting with '?' are variables, all other terms
 * are constants. Atoms are equal when predicate and terms are equal.
 */
public class Atom {

	private final String predicate;
	private final List<String> terms;

	public Atom(String predicate, List<String> terms) {
		this.predicate = predicate;
		// The terms are copied before wrapping, so later changes to the caller's list do not alter
		// this atom or its hash code.
		this.terms = Collections.unmodifiableList(new ArrayList<String>(terms));
	}

	public String getPredicate() {
		return predicate;
	}

	public List<String> getTerms() {
		return terms;
	}

	public int getArity() {
		return terms.size();
	}

	public static boolean isVariable(String term) {
		// Only the first character counts: "?" alone is a variable, and "a?b" is a constant.
		return term.startsWith("?");
	}

	/**
	 * The atom with every term found in the substitution replaced by its image.
	 */
	public Atom substitute(Map<String, String> substitution) {
		List<String> t = new ArrayList<String>(terms.size());
		for (String term : terms) {
			// Images are not substituted again: with {?0->?1, ?1->?2}, P(?0) becomes P(?1), not
			// P(?2).
			String image = substitution.get(term);
			t.add(image == null ? term : image);
		}
		return new Atom(predicate, t);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Atom))
			return false;
		Atom a = (Atom) o;
		return predicate.equals(a.predicate) && terms.equals(a.terms);
	}

	@Override
	public int hashCode() {
		// Consistent with equals. Term order matters, so P(a,b) and P(b,a) differ.
		return 31 * predicate.hashCode() + terms.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(predicate).append('(');
		for (int i = 0; i < terms.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(terms.get(i));
		}
		return sb.append(')').toString();
	}
}
