package edu.raltarix.ivml.qa.algorithm.rapid.dllite;

import edu.raltarix.ivml.common.lp.Atom;
import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.qa.algorithm.Engine;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Concept;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Kind;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Role;
import edu.raltarix.ivml.qa.rewriting.OrderedClause;
import edu.raltarix.ivml.qa.rewriting.QueryCollector;
import edu.raltarix.ivml.qa.rewriting.SimpleQueryCollector;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DL-Lite query rewriting in the style of the perfect reformulation: an atom is replaced by the
 * left side of an applicable positive inclusion (atomic and existential concepts, roles and
 * their inverses), and two unifiable atoms are merged, until no new query appears. Redundant
 * (subsumed) queries are dropped along the way.
 */
public class DLRapid extends Engine {

	private static final Logger log = Logger.getLogger(DLRapid.class);

	private DLRapid() {
	}

	/**
	 * @return an engine that unfolds queries and drops the subsumed ones
	 */
	public static DLRapid createFastUnfoldRapid() {
		// The only way to get an instance, since the constructor is private.
		return new DLRapid();
	}

	/**
	 * A unary atom over a role P is read as EXISTS P, i.e. P(x, y) with a new variable y.
	 */
	@Override
	public QueryCollector computeRewritings(Clause query) {
		// Unary role atoms become binary before condensing, so that they can be merged with the
		// other atoms of that role.
		query = condense(expandUnaryRoleAtoms(query));
		SimpleQueryCollector collector = new SimpleQueryCollector(theory, query, true);
		Deque<OrderedClause> todo = new ArrayDeque<OrderedClause>();
		todo.add(new OrderedClause(query, 0));
		boolean first = true;
		while (!todo.isEmpty()) {
			OrderedClause oc = todo.poll();
			// The first entry is a new wrapper, not the one the collector made in its constructor,
			// so it is expanded without the contains test. A later query dropped as subsumed is
			// not expanded.
			if (!first && !collector.contains(oc))
				continue;
			first = false;
			Clause c = oc.getClause();
			List<Clause> next = new ArrayList<Clause>();
			List<Atom> body = c.getBody();
			// Gives one new query per applicable inclusion at each atom position.
			for (int i = 0; i < body.size(); i++)
				for (Atom a : rewriteAtom(c, body.get(i)))
					next.add(replace(c, i, a));
			// Each unifiable pair gives one merged query. Merging can leave a variable unbound,
			// which lets further existential rewritings apply.
			for (int i = 0; i < body.size(); i++)
				for (int j = i + 1; j < body.size(); j++) {
					Map<String, String> mgu = unify(body.get(i), body.get(j));
					if (mgu != null)
						next.add(c.substitute(mgu));
				}
			for (Clause n : next) {
				// The order is the number of steps from the initial query. The loop ends once no
				// step yields a query that the collector keeps.
				OrderedClause added = collector.addQuery(condense(n), oc.getOrder() + 1);
				if (added != null)
					todo.add(added);
			}
		}
		log.debug("Rewritings of " + query + ": " + collector.getFilteredRewritings().size());
		return collector;
	}

	private Clause expandUnaryRoleAtoms(Clause c) {
		List<Atom> body = new ArrayList<Atom>();
		boolean changed = false;
		for (Atom a : c.getBody()) {
			if (a.getArity() == 1 && theory.isRole(a.getPredicate())) {
				// fresh also scans the atoms already built, so P(?0), R(?0) becomes P(?0,?1),
				// R(?0,?2), not two atoms with ?1.
				body.add(new Atom(a.getPredicate(), Arrays.asList(a.getTerms().get(0), fresh(c, body))));
				changed = true;
			} else
				body.add(a);
		}
		return changed ? new Clause(c.getHead(), body) : c;
	}

	/** The atoms that entail atom g in the context of clause c, by one positive inclusion. */
	private List<Atom> rewriteAtom(Clause c, Atom g) {
		List<Atom> res = new ArrayList<Atom>();
		String p = g.getPredicate();
		// A unary atom is rewritten only by concept inclusions with an atomic super-concept.
		if (g.getArity() == 1) {
			for (Concept b : theory.getSubConcepts(new Concept(p, Kind.ATOMIC)))
				res.add(conceptAtom(b, g.getTerms().get(0), c));
		} else if (g.getArity() == 2) {
			String x = g.getTerms().get(0);
			String y = g.getTerms().get(1);
			// An existential can stand for P(x,y) only when y occurs nowhere else, since it does
			// not say which y.
			if (c.isUnbound(y))
				for (Concept b : theory.getSubConcepts(new Concept(p, Kind.EXISTS)))
					res.add(conceptAtom(b, x, c));
			if (c.isUnbound(x))
				for (Concept b : theory.getSubConcepts(new Concept(p, Kind.EXISTS_INVERSE)))
					res.add(conceptAtom(b, y, c));
			for (Role r : theory.getSubRoles(p))
				res.add(r.inverse ? new Atom(r.name, Arrays.asList(y, x)) : new Atom(r.name, Arrays.asList(x, y)));
		}
		return res;
	}

	private static Atom conceptAtom(Concept b, String t, Clause c) {
		switch (b.kind) {
		case ATOMIC:
			return new Atom(b.name, Arrays.asList(t));
		case EXISTS:
			return new Atom(b.name, Arrays.asList(t, fresh(c, null)));
		default:
			return new Atom(b.name, Arrays.asList(fresh(c, null), t));
		}
	}

	/** A variable used neither in c nor in the extra atoms. */
	private static String fresh(Clause c, List<Atom> extra) {
		// Only variables of the form ?n count: with ?0, ?3 and ?x present the result is ?4.
		int max = -1;
		List<Atom> atoms = new ArrayList<Atom>(c.getBody());
		atoms.add(c.getHead());
		if (extra != null)
			atoms.addAll(extra);
		for (Atom a : atoms)
			for (String t : a.getTerms())
				if (Atom.isVariable(t)) {
					try {
						max = Math.max(max, Integer.parseInt(t.substring(1)));
					} catch (NumberFormatException e) {
						// named variable, cannot clash with a number
					}
				}
		return "?" + (max + 1);
	}

	/**
	 * Drops body atoms as long as the smaller query stays equivalent (maps back into itself),
	 * e.g. P(?0,?1), P(?2,?1) with head Q(?0,?1) becomes P(?0,?1).
	 */
	private static Clause condense(Clause c) {
		// The body never drops below one atom. The first removable atom is dropped and the search
		// restarts on the smaller clause.
		for (int i = 0; i < c.getBody().size() && c.getBody().size() > 1; i++) {
			List<Atom> body = new ArrayList<Atom>(c.getBody());
			body.remove(i);
			Clause r = new Clause(c.getHead(), body);
			boolean safe = true;
			// Each head variable must still occur in the body, that is, more often than its one
			// head occurrence.
			for (String t : c.getHead().getTerms())
				safe &= !Atom.isVariable(t) || r.occurrences(t) > 1;
			// r's body is part of c's, so mapping c into r folds the removed atom back, and the
			// two are then equivalent.
			if (safe && r.isCCSubsumedBy(c))
				return condense(r);
		}
		return c;
	}

	private static Clause replace(Clause c, int i, Atom a) {
		List<Atom> body = new ArrayList<Atom>(c.getBody());
		body.set(i, a);
		return new Clause(c.getHead(), body);
	}

	/** Most general unifier of two atoms, or null if they do not unify. */
	private static Map<String, String> unify(Atom a, Atom b) {
		if (!a.getPredicate().equals(b.getPredicate()) || a.getArity() != b.getArity())
			return null;
		Map<String, String> mgu = new HashMap<String, String>();
		for (int k = 0; k < a.getArity(); k++) {
			String s = resolve(mgu, a.getTerms().get(k));
			String t = resolve(mgu, b.getTerms().get(k));
			if (s.equals(t))
				continue;
			// A variable is bound to the other side. Two different constants fail to unify.
			if (Atom.isVariable(s))
				mgu.put(s, t);
			else if (Atom.isVariable(t))
				mgu.put(t, s);
			else
				return null;
		}
		Map<String, String> solved = new HashMap<String, String>();
		// Chains are resolved so that one pass of substitute is enough: {?0->?1, ?1->a} becomes
		// {?0->a, ?1->a}.
		for (String v : mgu.keySet())
			solved.put(v, resolve(mgu, v));
		return solved;
	}

	private static String resolve(Map<String, String> mgu, String t) {
		// This terminates because a variable is only bound after resolving, to a different
		// resolved term, so no cycle can form.
		while (mgu.containsKey(t))
			t = mgu.get(t);
		return t;
	}
}
