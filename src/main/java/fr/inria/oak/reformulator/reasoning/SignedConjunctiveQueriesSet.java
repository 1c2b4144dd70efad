/*
 * Holds conjunctive queries in insertion order and treats two queries as duplicates when their
 * ConjunctiveQuerySignature hash codes match. add and contains compute a signature for each query.
 * A private map from signature hash to the first query stored decides membership, and _add keeps
 * the ordered set and that map in step.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.signature.ConjunctiveQuerySignature;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SignedConjunctiveQueriesSet {
	/**
	 * getQueries returns this live set.
	 */
	private Set<ConjunctiveQuery> queries;
	private Map<Integer, ConjunctiveQuery> signatures;
	
	public SignedConjunctiveQueriesSet(){
		this.queries = new LinkedHashSet<ConjunctiveQuery>();
		this.signatures = new HashMap<Integer, ConjunctiveQuery>();
	}
	
	public Set<ConjunctiveQuery> getQueries(){
		return this.queries;
	}
	
	public int size(){
		return this.queries.size();
	}

	public boolean add(ConjunctiveQuery query){
		ConjunctiveQuerySignature signature = new ConjunctiveQuerySignature(query);
		// Membership rests only on the hash code, so queries whose signatures hash alike count as
		// one.
		boolean changed = !(this.contains(signature));
		if(changed)
			_add(signature.hashCode(), query);
		return changed; 
	}
	
	public boolean addAll(Collection<ConjunctiveQuery> queries){
		boolean changed = false;
		for(ConjunctiveQuery query : queries){
			if(this.add(query))
				changed = true;
		}
		return changed;
	}
	
	public boolean addAll(SignedConjunctiveQueriesSet queries){
		boolean changed = false;
		// Reuses the other set's stored hashes instead of recomputing signatures. New queries join
		// in that map's iteration order.
		for(Map.Entry<Integer, ConjunctiveQuery> entry: queries.signatures.entrySet()){
			if(!(this.signatures.containsKey(entry.getKey()))){
				this._add(entry.getKey(), entry.getValue());
				changed = true;
			}
		}
		return changed;
	}

	private void _add(Integer signature, ConjunctiveQuery query){
		this.queries.add(query);
		this.signatures.put(signature, query);
	}
    
	public boolean contains(ConjunctiveQuery query){
		return this.contains(new ConjunctiveQuerySignature(query));
	}
	
	private boolean contains(ConjunctiveQuerySignature signature){
		return this.signatures.containsKey(signature.hashCode());
	}
}
