/*
 * Chooses the atom reformulation subclass from the shape of a query's first triple pattern, first
 * wrapping a bare pattern into a single-atom query when needed.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the atom reformulation kind matching the variables of a triple
 * pattern.
 */
public class AtomReformulationFactory {

	/**
	 * S1 when subject, property and object are variables, S2 when subject and
	 * object are variables, S0 otherwise.
	 */
	public static AtomReformulation createAtomReformulation(
			CardinalityEstimatorWrapper cardinalityEstimator, CostModel costModel, 
			ConjunctiveQuery query) {
		
		// Only the first pattern is inspected.
		TriplePattern triplePattern = query.getTriplePatterns().iterator().next();
		
		// (?x ?p ?y) gives S1 and (?x knows ?y) gives S2; any pattern with a constant subject or
		// object gives S0, even when its property is a variable.
		if (triplePattern.subject.isVariable() && 
				triplePattern.property.isVariable() && 
				triplePattern.object.isVariable()) {
			return new AtomReformulationS1(cardinalityEstimator, costModel, 
					query);
		}
		if (triplePattern.subject.isVariable() && 
				triplePattern.object.isVariable()) {
			return new AtomReformulationS2(cardinalityEstimator, costModel, 
					query);
		}
		return new AtomReformulationS0(cardinalityEstimator, costModel, query);
	}

	public static AtomReformulation createAtomReformulation(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			CostModel costModel, TriplePattern triplePattern) {
		// The wrapping query has an empty head and a one-pattern body.
		List<Term> head = new ArrayList<Term>();
		List<TriplePattern> body = new ArrayList<TriplePattern>();
		body.add(triplePattern);
		ConjunctiveQuery query = new ConjunctiveQuery(head, body);
		return createAtomReformulation(cardinalityEstimator, costModel, query);
	}
}
