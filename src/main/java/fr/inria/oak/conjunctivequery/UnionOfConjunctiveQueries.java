package fr.inria.oak.conjunctivequery;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of conjunctive queries (UCQ).
 * 
 */
public class UnionOfConjunctiveQueries {

	private final Set<ConjunctiveQuery> conjunctiveQueries;

	public UnionOfConjunctiveQueries() {
		// Insertion order is kept, so toString follows the order queries were added.
		this(new LinkedHashSet<ConjunctiveQuery>());
	}

	public UnionOfConjunctiveQueries(Set<ConjunctiveQuery> conjunctiveQueries) {
		// The given set is kept rather than copied, so outside changes to it show up here and
		// add() changes it.
		this.conjunctiveQueries = conjunctiveQueries;
	}

	public UnionOfConjunctiveQueries(Collection<ConjunctiveQuery> conjunctiveQueries) {
		this(new LinkedHashSet<ConjunctiveQuery>(conjunctiveQueries));
	}

	public Collection<ConjunctiveQuery> getConjunctiveQueries() {
		return this.conjunctiveQueries;
	}

	public void add(ConjunctiveQuery query) {
		this.conjunctiveQueries.add(query);
	}

	public void add(UnionOfConjunctiveQueries queries) {
		// Queries already present are skipped by the set, so the size may grow by less than the
		// other union's size.
		this.conjunctiveQueries.addAll(queries.getConjunctiveQueries());
	}

	public int size() {
		return this.conjunctiveQueries.size();
	}

	@Override
	public String toString() {
		return this.conjunctiveQueries.toString();
	}

	@Override
	public int hashCode() {
		// Hash of the set itself, which like set equality ignores element order.
		return this.conjunctiveQueries.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UnionOfConjunctiveQueries)) {
			return false;
		}
		return this.conjunctiveQueries.equals(((UnionOfConjunctiveQueries)o).conjunctiveQueries);
	}
}
