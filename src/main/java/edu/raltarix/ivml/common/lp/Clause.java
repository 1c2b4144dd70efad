package edu.raltarix.ivml.common.lp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A conjunctive query written as a clause: head &lt;- body. The body holds each atom once, in the
 * order first given.
 */
public class Clause {

	private final Atom head;
	private final List<Atom> body;

	public Clause(Atom head, List<Atom> body) {
		this.head = head;
		// The LinkedHashSet drops repeated atoms but keeps first-occurrence order, so A(?0),
		// A(?0), B(?0) is stored as A(?0), B(?0).
		this.body = Collections.unmodifiableList(new ArrayList<Atom>(new LinkedHashSet<Atom>(body)));
	}

	public Atom getHead() {
		return head;
	}

	public List<Atom> getBody() {
		return body;
	}

	/**
	 * The clause with the substitution applied to its head and body.
	 */
	public Clause substitute(Map<String, String> substitution) {
		List<Atom> b = new ArrayList<Atom>(body.size());
		for (Atom a : body)
			b.add(a.substitute(substitution));
		// Atoms made equal by the substitution collapse again in the constructor, so the result
		// may have fewer body atoms.
		return new Clause(head.substitute(substitution), b);
	}

	/**
	 * Number of occurrences of a term in the body plus, for the head, one more if it occurs there.
	 */
	public int occurrences(String term) {
		// The head counts at most once: for head Q(?0,?0) and body P(?0,?1), occurrences("?0") is
		// 2.
		int n = head.getTerms().contains(term) ? 1 : 0;
		for (Atom a : body)
			for (String t : a.getTerms())
				if (t.equals(term))
					n++;
		return n;
	}

	/**
	 * A variable is unbound when it occurs once in the body and not in the head.
	 */
	public boolean isUnbound(String term) {
		return Atom.isVariable(term) && occurrences(term) == 1;
	}

	/**
	 * Conjunctive-query subsumption: true if c is more general than this clause, i.e. some
	 * substitution of c's variables maps c's head onto this head and c's body into this body.
	 */
	public boolean isCCSubsumedBy(Clause c) {
		// A cheap predicate and arity test comes before any mapping is tried.
		if (!head.getPredicate().equals(c.head.getPredicate()) || head.getArity() != c.head.getArity())
			return false;
		Map<String, String> theta = new HashMap<String, String>();
		if (!match(c.head, head, theta))
			return false;
		// Several atoms of c's body may map onto the same atom of this body. The mapping need not
		// be one-to-one.
		return mapBody(c.body, 0, theta);
	}

	/**
	 * Backtracking search: from.get(i) is tried against each body atom in turn, and the search
	 * recurses on the rest. The cost can grow exponentially with body size.
	 */
	private boolean mapBody(List<Atom> from, int i, Map<String, String> theta) {
		if (i == from.size())
			return true;
		Atom a = from.get(i);
		for (Atom target : body) {
			if (!target.getPredicate().equals(a.getPredicate()) || target.getArity() != a.getArity())
				continue;
			// Each candidate works on a copy, so a failed branch leaves theta unchanged. Only a
			// complete mapping is copied back.
			Map<String, String> t = new HashMap<String, String>(theta);
			if (match(a, target, t) && mapBody(from, i + 1, t)) {
				theta.putAll(t);
				return true;
			}
		}
		return false;
	}

	/** Extends theta so that theta(from) equals to, if possible. */
	private static boolean match(Atom from, Atom to, Map<String, String> theta) {
		for (int k = 0; k < from.getArity(); k++) {
			String f = from.getTerms().get(k);
			String t = to.getTerms().get(k);
			// Constants must match exactly. Only variables of from get bound; terms of to are
			// taken literally.
			if (!Atom.isVariable(f)) {
				if (!f.equals(t))
					return false;
			} else {
				String bound = theta.get(f);
				if (bound == null)
					theta.put(f, t);
				else if (!bound.equals(t))
					return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(head.toString()).append(" <- ");
		for (int i = 0; i < body.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(body.get(i));
		}
		return sb.toString();
	}
}
