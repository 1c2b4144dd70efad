package edu.raltarix.ivml.qa.lp.theory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The positive inclusions of a DL-Lite TBox: inclusions between basic concepts (A, EXISTS P,
 * EXISTS P-) and between roles (P, P-). Role inclusions are kept with a named super-role:
 * R1 &lt;= P2- is stored as R1- &lt;= P2. Predicates are named as OWLAPI prints them.
 */
public class FCTheory {

	/** Kinds of basic concepts. */
	public enum Kind {
		ATOMIC, EXISTS, EXISTS_INVERSE
	}

	/** A basic concept: an atomic concept, or the domain (EXISTS) or range (EXISTS_INVERSE) of a role. */
	public static final class Concept {
		public final String name;
		public final Kind kind;

		public Concept(String name, Kind kind) {
			this.name = name;
			this.kind = kind;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Concept && ((Concept) o).name.equals(name) && ((Concept) o).kind == kind;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: name and kind together.
			return name.hashCode() * 3 + kind.ordinal();
		}

		@Override
		public String toString() {
			// Printed as A, EP or EP-.
			return kind == Kind.ATOMIC ? name : kind == Kind.EXISTS ? "E" + name : "E" + name + "-";
		}
	}

	/** A role: a named property, possibly inverted. */
	public static final class Role {
		public final String name;
		public final boolean inverse;

		public Role(String name, boolean inverse) {
			this.name = name;
			this.inverse = inverse;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Role && ((Role) o).name.equals(name) && ((Role) o).inverse == inverse;
		}

		@Override
		public int hashCode() {
			return name.hashCode() * 2 + (inverse ? 1 : 0);
		}

		@Override
		public String toString() {
			return inverse ? name + "-" : name;
		}
	}

	private final Map<Concept, Set<Concept>> subConcepts = new HashMap<Concept, Set<Concept>>();
	private final Map<String, Set<Role>> subRoles = new HashMap<String, Set<Role>>();
	private final Set<String> roles = new HashSet<String>();

	/** Adds sub &lt;= sup. */
	public void addConceptInclusion(Concept sub, Concept sup) {
		// A trivial B <= B is dropped. It would only reproduce the query it rewrites.
		if (sub.equals(sup))
			return;
		Set<Concept> s = subConcepts.get(sup);
		if (s == null)
			subConcepts.put(sup, s = new LinkedHashSet<Concept>());
		s.add(sub);
		// Role names used in existentials are recorded, so that unary atoms over them read as
		// EXISTS.
		if (sub.kind != Kind.ATOMIC)
			roles.add(sub.name);
		if (sup.kind != Kind.ATOMIC)
			roles.add(sup.name);
	}

	/** Adds sub &lt;= sup. */
	public void addRoleInclusion(Role sub, Role sup) {
		// R <= P- is equivalent to R- <= P. Storage is keyed by the named super-role, which
		// getSubRoles looks up by name.
		if (sup.inverse) {
			sub = new Role(sub.name, !sub.inverse);
			sup = new Role(sup.name, false);
		}
		roles.add(sub.name);
		roles.add(sup.name);
		// After this step P <= P is skipped, but P- <= P from symmetry is kept.
		if (sub.equals(sup))
			return;
		Set<Role> s = subRoles.get(sup.name);
		if (s == null)
			subRoles.put(sup.name, s = new LinkedHashSet<Role>());
		s.add(sub);
	}

	/** Declares a role name, so that unary atoms of it are read as EXISTS role. */
	public void addRole(String name) {
		roles.add(name);
	}

	/** The basic concepts B with a stated inclusion B &lt;= sup. */
	public Set<Concept> getSubConcepts(Concept sup) {
		Set<Concept> s = subConcepts.get(sup);
		// The stored set itself is returned, so changing it changes the theory.
		return s == null ? Collections.<Concept> emptySet() : s;
	}

	/** The roles R with a stated inclusion R &lt;= the named role sup. */
	public Set<Role> getSubRoles(String sup) {
		Set<Role> s = subRoles.get(sup);
		return s == null ? Collections.<Role> emptySet() : s;
	}

	public boolean isRole(String name) {
		return roles.contains(name);
	}

	/**
	 * Counts the stored inclusions after repeated and trivial ones were dropped. Declared role
	 * names alone add nothing.
	 */
	public int size() {
		int n = 0;
		for (Set<Concept> s : subConcepts.values())
			n += s.size();
		for (Set<Role> s : subRoles.values())
			n += s.size();
		return n;
	}

	@Override
	public String toString() {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<Concept, Set<Concept>> e : subConcepts.entrySet())
			for (Concept c : e.getValue())
				l.add(c + " <= " + e.getKey());
		for (Map.Entry<String, Set<Role>> e : subRoles.entrySet())
			for (Role r : e.getValue())
				l.add(r + " <= " + e.getKey());
		return l.toString();
	}
}
