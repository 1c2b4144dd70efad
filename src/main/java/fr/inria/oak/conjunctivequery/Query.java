package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A query that contains a set of Triple Patterns (body) and
 * a set of variables representing the results of a query (head).
 * Optionally, it provides a method to access the query body as a clustering of
 * triple patterns, keyed on the variables they contain.
 * 
 */
public class Query {
	/**
	 * The head of a query.
	 */
	protected List<Term> head;

	/**
	 * The body of a query.
	 */
	protected List<TriplePattern> body;
	
	/**
	 * A flexible variable structure keyed on their names.
	 */
	private Map<String, Variable> variables;
	
	/**
	 * A clustering of the body triple patterns, keyed by the variable they contain.
	 */
	protected Map<Variable, Set<TriplePattern>> clusters;

	/**
	 * Constructor.
	 * 
	 * @param head		The head of the query (a collection of terms).
	 * @param body		The body of the query (a collection of triple patterns).
	 */
	public Query(Collection<? extends Term> head, Collection<TriplePattern> body) {
		// The body is copied so later consolidation never touches the caller's collection; a null
		// body stays null and yields no variables or clusters.
		this.body = (body != null ? new ArrayList<TriplePattern>(body) : null);
		// Consolidation must run before clustering and head building, because both rely on the
		// shared Variable instances and the filled name map.
		this.consolidateVariables();
		this.updateClusters();
		if (head == null) {
			// With no head given, every body variable becomes a head term, in the name map's
			// iteration order.
			this.head = new ArrayList<Term>(this.getVariables());
		} else {
			this.updateHead(head);
		}
	}

	/**
	 * Getter method for the head of the query.
	 * 
	 * @return List<Term>
	 */
	public List<Term> getHead() {
		return this.head;
	}

	/**
	 * Getter method for the body of the query.
	 * 
	 * @return Collection<TriplePattern>
	 */
	public Collection<TriplePattern> getTriplePatterns() {
		return this.body;
	}
	
	/**
	 * Getter method for the variables of the query.
	 * 
	 * @return Collection<Variable>
	 */
	public Collection<Variable> getVariables() {
		return this.variables.values();
	}
	
	/**
	 * A clustering of the query triple patterns.
	 * 
	 * @return Map<Variable, Set<TriplePattern>> clusters
	 */
	public Map<Variable, Set<TriplePattern>> getClusters() {
		return this.clusters;
	}

	/**
	 * Returns a string representation of the query.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append('<');
		// Drops the trailing comma; skipped on an empty head so the opening bracket is not
		// deleted.
		if (!this.getHead().isEmpty()) {
			for (Term t : this.getHead()) {
				result.append(t).append(',');
			}
			result.deleteCharAt(result.length() - 1);
		}
		result.append("> :- ");
		if (this.getTriplePatterns() != null
				&& !this.getTriplePatterns().isEmpty()) {
			for (TriplePattern triple : this.getTriplePatterns()) {
				result.append("\n\ttriple(");
				for (Term term : triple.getTerms()) {
					result.append(term).append(',');
				}
				result.deleteCharAt(result.length() - 1);
				result.append("),");
			}
			// Removes the comma after the last triple; only done when at least one triple was
			// written.
			result.deleteCharAt(result.length() - 1);
		}
		result.append(";");
		return result.toString();
	}
	
	@Override
	public int hashCode() {
		// Hash comes from the printed form, which includes pattern names, while equals compares
		// only head and body lists.
		return this.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Query)) {
			return false;
		}
		if(!this.head.equals(((Query)o).head)) {
			return false;
		}
		if(!Objects.equals(this.body, ((Query)o).body)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Consolidates the variables shared in the query body.
	 * 
	 * That is, two query variables having the same name have 
	 * the same pointer and therefore testing for equality is done fast.
	 * 
	 */
	private void consolidateVariables() {
		List<TriplePattern> consolidated = new ArrayList<TriplePattern>();
		this.variables = new HashMap<String, Variable>();
		if (this.body != null) {
			for (TriplePattern pattern : this.body) {
				// Keeps body order; each pattern is replaced only when one of its terms was
				// swapped for an earlier same-named variable.
				TriplePattern consolidatedPattern = this.consolidatePatternIfNeeded(pattern);
				consolidated.add(consolidatedPattern);
			}
			this.body = consolidated;
		}
	}
	
	/**
	 * If necessary, returns a new triple pattern having consolidated variables.
	 * 
	 * @param pattern	The triple pattern to be consolidated.
	 * 
	 * @return consolidated TriplePattern
	 */
	private TriplePattern consolidatePatternIfNeeded(TriplePattern pattern) {
		Term consolidatedSubject = this.consolidateTermIfNeeded(pattern.subject);
		Term consolidatedProperty = this.consolidateTermIfNeeded(pattern.property);
		Term consolidatedObject = this.consolidateTermIfNeeded(pattern.object);
		
		// Identity checks are intended here: a new pattern is built only when some term was
		// actually replaced by a shared instance.
		Boolean needsConsolidation = pattern.subject != consolidatedSubject || 
				pattern.property != consolidatedProperty ||
    			pattern.object != consolidatedObject;

    	return needsConsolidation ? 
    			new TriplePattern(consolidatedSubject, consolidatedProperty, consolidatedObject, pattern.name) : pattern;
	}
	
	/**
	 * If necessary, returns a new consolidated variable.
	 * 
	 * @param term	The term to be consolidated, if it is a variable.
	 * 
	 * @return consolidated Term
	 */
	private Term consolidateTermIfNeeded(Term term) {
		Term consolidated = term;
		if (term.isVariable()) {
			Variable variable = (Variable) term;
			// The first occurrence of a name wins; later variables with that name are replaced by
			// it.
			Variable knownVariable = this.variables.get(variable.name);
			if (knownVariable == null) {
				this.variables.put(variable.name, variable);
			} else {
				consolidated = knownVariable;
			}
		}
		return consolidated;
	}

	/**
	 * Rebuilds the clusters of the query.
	 */
	private void updateClusters() {
		this.clusters = new HashMap<Variable, Set<TriplePattern>>();
		if (this.body != null) {
			for (TriplePattern p : this.body) {
				for (Variable v : p.getVariables()) {
					Set<TriplePattern> patterns = this.clusters.get(v);
					if (patterns == null) {
						patterns = new HashSet<TriplePattern>();
					}
					patterns.add(p);
					// A pattern using one variable twice lands in that variable's set once,
					// because the set drops duplicates.
					this.clusters.put(v, patterns);
				}
			}
		}
	}

	/**
	 * Updates the head of the query, based on the consolidated variables in the body.
	 * 
	 * @param head	The terms of the new head.
	 */
	private void updateHead(Collection<? extends Term> head) {
		List<Term> newHead = new ArrayList<Term>();
		for (Term t : head) {
			if (t.isVariable()) {
				Variable v = this.variables.get(((Variable) t).name);
				// Head variables that never occur in the body are kept as given, so they stay
				// separate instances.
				if(v != null) {
					newHead.add(this.variables.get(((Variable) t).name));
				} else {
					newHead.add(t);
				}
			} else {
				newHead.add(t);
			}
		}
		this.head = newHead;
	}

}
