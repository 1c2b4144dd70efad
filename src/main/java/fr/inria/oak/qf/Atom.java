/*
 * Wraps one single-atom query with a numeric id and the estimated cardinalities of its
 * reformulations. The atom's own cardinality is their sum, fixed at construction. Identity is the
 * id alone, and static helpers sort atom lists by cardinality or by id.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.utils.ConjunctiveQueryUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Atom {
	public static final String NODE_NAME_PERFIX = "node_";

	/**
	 * Maps each reformulation to its estimated cardinality; when null, no cardinality is available
	 * for the atom.
	 */
	private final Map<ConjunctiveQuery,Double> cardinalities;
	private final Double cardinality;

	public final Integer id;
	public final ConjunctiveQuery query;

	public Atom( final Integer id, final ConjunctiveQuery query, final Map<ConjunctiveQuery,Double> cardinalities ) {
		this.id = id;
		this.query = query;
		this.cardinalities = cardinalities;

		if( this.cardinalities != null ) {
			Double cardinality = 0.0;

			// Sum of all reformulation cardinalities: {q1: 10.0, q2: 5.5} gives 15.5, and an empty
			// map gives 0.0.
			for( Double c: this.cardinalities.values() ) cardinality += c;

			this.cardinality = cardinality;
		} else this.cardinality = null;
	}

	public List<Term> getHead() { return query.getHead(); }

	/**
	 * Takes the first triple pattern of the query, so the query must have at least one.
	 */
	public TriplePattern getTriplePattern() { return query.getTriplePatterns().iterator().next(); }

	/**
	 * An atom with id 3 is named node_3.
	 */
	public String getName() { return NODE_NAME_PERFIX + id.toString(); }

	public Set<Variable> getVariables() { return ConjunctiveQueryUtils.getVariables( query ); }

	public Map<ConjunctiveQuery,Double> getReformulations() { return cardinalities; }

	/**
	 * Throws when the atom was built with a null map, which also makes sort fail on such an atom.
	 */
	public Double cardinality() throws NullPointerException {
		if( cardinality == null ) throw new NullPointerException( "The atom cardinality is not set." );
		return cardinality;
	}

	@Override
	public String toString() { return id.toString(); }

	@Override
	public int hashCode() { return ( this.getName() + " " + query.toString() ).hashCode(); }

	@Override
	public boolean equals( Object o ) {
		if( o instanceof Atom
			&& this.id.equals( ( (Atom) o ).id ) ) return true;
		else return false;
	}

	/**
	 * Sorts ascending by total cardinality, so the atom with the smallest estimate comes first.
	 */
	public static void sort( final List<Atom> nodes ) {
		Collections.sort( nodes, new Comparator<Atom>() {
			public int compare( Atom o1, Atom o2 ) { return o1.cardinality().compareTo( o2.cardinality() ); }
		} );
	}

	public static void sortById( final List<Atom> nodes ) {
		Collections.sort( nodes, new Comparator<Atom>() {
			public int compare( Atom o1, Atom o2 ) { return o1.id.compareTo( o2.id ); }
		} );
	}
}
