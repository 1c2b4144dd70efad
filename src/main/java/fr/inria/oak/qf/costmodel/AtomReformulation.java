/*
 * Models one triple-pattern atom of a conjunctive query for scan-cost estimation. It caches the
 * atom's estimated cardinality and, once computed, its access cost and the ordered path of atoms
 * through which it is reached. Cost and path are filled together by a subclass strategy the first
 * time getAccessCost or getPath runs, and a null cost marks them as not yet computed. The default
 * strategy anchors the atom on the lowest-cardinality S0 atom that shares a variable with it. The
 * static cardinality helpers estimate a path by joining all its atoms into one conjunctive query.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;
import fr.inria.oak.utils.ConjunctiveQueryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Single-atom query together with its access cost and the path of atoms
 * used to reach it.
 */
public abstract class AtomReformulation {

	public final CardinalityEstimatorWrapper cardinalityEstimator;

	public final ConjunctiveQuery query;

	protected final CostModel costModel;

	/**
	 * Ordered atoms used to reach this one, with anchors first and this atom last; every strategy
	 * appends to it, so it must be filled once, which the cost check in getAccessCost and getPath
	 * enforces; getPath hands out this live list.
	 */
	protected final List<AtomReformulation> path;

	/**
	 * Null until a strategy runs; it doubles as the flag that cost and path are ready.
	 */
	protected Double cost;

	// Cardinality will be called multiple times, so we do lazy evaluation
	private Double cardinality;

	public AtomReformulation(CardinalityEstimatorWrapper cardinalityEstimator, CostModel costModel, ConjunctiveQuery query) {
		this.cardinalityEstimator = cardinalityEstimator;
		this.costModel = costModel;

		this.query = query;

		this.path = new ArrayList<AtomReformulation>();
	}

	/**
	 * Strategy anchored on one given atom; the default collection strategy calls it with the
	 * cheapest S0 neighbour.
	 */
	protected abstract void calculateAccessCostAndAccessPath(AtomReformulation min);
	
	/**
	 * Strategy reached through an existing path whose estimated cardinality is passed in already
	 * computed.
	 */
	public abstract void calculateAccessCostAndAccessPath(List<AtomReformulation> path, double pathCardinality);

	/**
	 * Strategy for an atom with no anchor at all.
	 */
	public abstract void calculateAccessCostAndAccessPath();
	
	public final Double getCardinality() {
		if (this.cardinality == null) {
			this.cardinality = this.cardinalityEstimator.estimation(
					this.query);
		}
		return this.cardinality;
	}

	/**
	 * If the strategy throws, cost stays null and path stays untouched, so a later call can still
	 * cost the atom another way.
	 */
	public final Double getAccessCost(Collection<AtomReformulation> atomsReformulation) throws AccessCostCalculationException {
		if (this.cost == null) {
			calculateAccessCostAndAccessPath(atomsReformulation);
		}
		return this.cost;
	}

	public final List<AtomReformulation> getPath(
			Collection<AtomReformulation> atomsReformulation) throws AccessCostCalculationException {
		if (this.cost == null) {
			calculateAccessCostAndAccessPath(
					atomsReformulation);
		}
		return this.path;
	}

	/**
	 * Among the atoms sharing a variable with the given one, returns the one
	 * whose path joined with it has the lowest estimated cardinality, or null.
	 */
	public static final AtomReformulation minimalPathCardinalityWithCommonVariables(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			AtomReformulation atomReformulation,
			Collection<AtomReformulation> atomsReformulation) throws AccessCostCalculationException {
		TriplePattern triplePattern = 
				atomReformulation.getTriplePattern();
		AtomReformulation minimalAtomReformulation = null;
		// The 0 start value is never compared, because the first matching candidate is taken
		// through the null check.
		double minimalPathCardinality = 0;
		double pathCardinality;
		for (AtomReformulation candidate : atomsReformulation) {
			if (ConjunctiveQueryUtils.haveSharedVariables(triplePattern, 
							candidate.getTriplePattern())) {
				// getPath(null) relies on candidate already having its cost and path set.
				pathCardinality = cardinality(cardinalityEstimator, 
						atomReformulation, candidate.getPath(null));
				// Strict less-than keeps the earliest candidate in iteration order when estimates
				// tie.
				if (minimalAtomReformulation == null || 
						pathCardinality < minimalPathCardinality) {
					minimalAtomReformulation = candidate;
					minimalPathCardinality = pathCardinality;
				}
			}
		}
		return minimalAtomReformulation;
	}

	/**
	 * Returns the S0 atom with the lowest cardinality that shares a variable
	 * with this atom, or null.
	 */
	private AtomReformulation minimalCardinalityWithCommonVariables(
			AtomReformulation atomReformulation,
			Collection<AtomReformulation> atomsReformulation) {
		TriplePattern triplePattern = this.getTriplePattern();
		AtomReformulation minimalAtomReformulation = null;
		for (AtomReformulation candidate : atomsReformulation) {
			// Only S0 atoms qualify as anchors, so an S1 or S2 atom calling this never picks
			// itself.
			if (candidate instanceof AtomReformulationS0) {
				if (ConjunctiveQueryUtils.haveSharedVariables(triplePattern, 
						candidate.getTriplePattern())) {
					if (minimalAtomReformulation == null ||
							candidate.getCardinality() < 
								minimalAtomReformulation.getCardinality()) {
						minimalAtomReformulation = candidate;
					}
				}
			}
		}
		return minimalAtomReformulation;
	}
	
	private TriplePattern getTriplePattern() {
		// Only the first triple pattern is used; an empty body makes next() throw
		// NoSuchElementException.
		return this.query.getTriplePatterns().iterator().next();
	}

	/**
	 * Computes cost and path through the cheapest S0 atom sharing a variable
	 * with this one; fails if there is none.
	 */
	protected void calculateAccessCostAndAccessPath(
			Collection<AtomReformulation> atomsReformulation) throws AccessCostCalculationException {		
		// Fails without a message when no S0 atom shares a variable; CostModel catches this to
		// defer the atom.
		AtomReformulation minimalAtomReformulation = this.
				minimalCardinalityWithCommonVariables(this, atomsReformulation);		
		if (minimalAtomReformulation == null) {
			throw new AccessCostCalculationException();
		}
		this.calculateAccessCostAndAccessPath(minimalAtomReformulation);
	}
	
	protected double cardinality(AtomReformulation atomReformulation,
			AtomReformulation minimalAtomReformulation) {
		return AtomReformulation.cardinality(
				this.cardinalityEstimator, atomReformulation, 
				minimalAtomReformulation);
	}

	protected double cardinality(AtomReformulation atomReformulation,
			List<AtomReformulation> path) {
		return AtomReformulation.cardinality(
				this.cardinalityEstimator, atomReformulation, path);
	}
	
	protected static double cardinality(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			AtomReformulation atomReformulation,
			AtomReformulation minimalAtomReformulation) {
		// The two-atom path puts this atom first and the anchor second.
		List<AtomReformulation> newPath = new ArrayList<AtomReformulation>();
		newPath.add(atomReformulation);
		newPath.add(minimalAtomReformulation);
		return AtomReformulation.cardinality(cardinalityEstimator, newPath);
	}

	protected static double cardinality(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			AtomReformulation atomReformulation, List<AtomReformulation> path) {
		List<AtomReformulation> newPath = new ArrayList<AtomReformulation>();
		newPath.add(atomReformulation);
		newPath.addAll(path);
		return AtomReformulation.cardinality(cardinalityEstimator, newPath);
	}

	/**
	 * Estimates the cardinality of the conjunctive query joining all atoms
	 * of the path.
	 */
	public static double cardinality(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			List<AtomReformulation> path) {
		// Head terms go into a set, so a term shared by several atoms appears once, while body
		// patterns are concatenated in path order; for example, atoms (?x p ?y) and (?y q c) give
		// one two-pattern query joined on ?y.
		Collection<Term> head = new HashSet<Term>();
		for (AtomReformulation atomReformulation : path) {
			head.addAll(atomReformulation.query.getHead());
		}
		Collection<TriplePattern> body = new ArrayList<TriplePattern>();
		for (AtomReformulation atomReformulation : path) {
			body.addAll(atomReformulation.query.getTriplePatterns());
		}
		return cardinalityEstimator.estimation(
				new ConjunctiveQuery(head, body));
	}

	/**
	 * Sorts by increasing cardinality.
	 */
	public static void sort(
			List<AtomReformulation> atomicFragmentsReformulation) {
		// Each comparison may trigger the lazy estimation, but each atom is estimated at most
		// once; Collections.sort is stable, so equal cardinalities keep their list order.
		Collections.sort(atomicFragmentsReformulation, 
				new Comparator<AtomReformulation>() {

					@Override
					public int compare(AtomReformulation o1,
							AtomReformulation o2) {
						return o1.getCardinality().compareTo(
								o2.getCardinality());
					}
				});
	}
}
