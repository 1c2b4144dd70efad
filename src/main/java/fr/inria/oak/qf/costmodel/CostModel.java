/*
 * Estimates the cost of a fragmentation as the sum of unique, evaluation, join and materialization
 * costs, each scaled by one of the constants held here. For each fragment, it reformulates the
 * fragment query and adds up the scan cost of every resulting conjunctive query. That scan cost
 * builds one atom reformulation per triple pattern and costs S0 atoms first, then S1 and S2 atoms
 * anchored on an S0 atom. It then repeatedly joins the remaining atoms onto the cheapest
 * already-processed path and costs any leftovers on their own before summing all atom costs.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.qf.AlgorithmCache;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;
import fr.inria.oak.qf.CostFunction;
import fr.inria.oak.qf.CostFunctionException;
import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.Fragment;
import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.utils.Debugger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cost function combining unique, evaluation, join and materialization costs.
 */
public class CostModel implements CostFunction {

	public final String constantsName;

	/**
	 * Multiplies n·ln n in the external-disk unique cost.
	 */
	public final float ioConstant;

	/**
	 * Per-row factor for the hash unique cost and for the join cost over the sum of fragment
	 * cardinalities.
	 */
	public final float cpuConstant;

	/**
	 * Per-row factor applied to the cardinality sum chosen by pipelineLargerSubquery.
	 */
	public final float materializationConstant;

	/**
	 * Read by atom reformulations: added once for a standalone scan, or multiplied by the anchor
	 * path's cardinality when an atom is reached through other atoms.
	 */
	public final float index1Constant;

	/**
	 * Read by atom reformulations as the per-row factor on the atom's own cardinality or on the
	 * estimate of its path joined with it.
	 */
	public final float index2Constant;

	/**
	 * Selects the n·ln n external-disk unique cost instead of the linear hash one.
	 */
	public final boolean externalDiskUniqueFlag;

	/**
	 * When set, materialization counts only the fragmentation's materializable fragments instead
	 * of all of them.
	 */
	public final boolean pipelineLargerSubquery;

	public CostModel(String constantsName, float ioConstant, float cpuConstant,
			float materializationConstant, float index1Constant,
			float index2Constant, boolean externalDiskUniqueFlag,
			boolean pipelineLargerSubquery) {
		this.constantsName = constantsName;
		this.ioConstant = ioConstant;
		this.cpuConstant = cpuConstant;
		this.materializationConstant = materializationConstant;
		this.index1Constant = index1Constant;
		this.index2Constant = index2Constant;
		this.externalDiskUniqueFlag = externalDiskUniqueFlag;
		this.pipelineLargerSubquery = pipelineLargerSubquery;
	}
	
	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.CostFunction#getCostFunctionName()
	 */
	@Override
	public CostFunctions getCostFunctionName() {
		return CostFunctions.COST_MODEL;
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.CostFunction#getCost(fr.inria.oak.qf.Fragmentation)
	 */
	@Override
	public Double getCost(Fragmentation fragmentation) 
			throws CostFunctionException {

		// unique cost - jucq (number of key) + for each ucq (number of key)
		Double uniqueCost;
		try {
			// Unique and join costs apply only with at least two fragments, and a single fragment
			// gets 0.0 for both; reasoner failures are rethrown wrapped as CostFunctionException.
			uniqueCost = (fragmentation.size() > 1) ?
					this.getUniqueCost(fragmentation.cardinality()) : 0.0;
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}

		// eval cost - accessCost of each ucq
		Double evalCost = this.getEvalCost(fragmentation);

		// join cost - join of all ucqs (number of key)
		Double joinCost;
		try {
			joinCost = (fragmentation.size() > 1) ?
					this.getJoinCost(fragmentation) : 
						0.0;
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}

		// materialization cost - materialization of each relation (number of
		// key)
		Double materializationCost;
		try {
			// Charged even for a single fragment.
			materializationCost = this.getMaterializationCost(fragmentation);
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}

		Debugger.log("JUCQ: " + fragmentation.toString());
		// The cardinality is estimated again just for logging, so a reasoner failure here still
		// aborts the cost.
		try {
			Debugger.log("JUCQ cardinality estimation: " + 
					fragmentation.cardinality());
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}
		Debugger.log("JUCQ unique cost: " + uniqueCost);
		Debugger.log("JUCQ eval cost: " + evalCost);
		Debugger.log("JUCQ join cost: " + joinCost);
		Debugger.log("JUCQ materialization cost: " + materializationCost);

		return uniqueCost + evalCost + joinCost + materializationCost;
	}
	
	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.CostFunction#getCost(fr.inria.oak.qf.Fragment, fr.inria.oak.qf.Fragmentation)
	 */
	@Override
	public Double getCost(Fragment fragment, Fragmentation fragmentation) 
			throws CostFunctionException {

		// unique cost
		Double uniqueCost;
		try {
			// Unlike the fragmentation-level cost, this unique cost applies whatever the fragment
			// count; a non-positive cardinality yields 0.0.
			uniqueCost = this.getUniqueCost(fragment.cardinality());
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}

		// scan cost
		Double scanCost;
		try {
			scanCost = this.getScanCost(fragment, fragmentation);
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}

		// join key
		Double joinCost = this.getJoinCost(fragment);

		Debugger.log("\tUCQ: " + fragment.toString());
		try {
			Debugger.log("\tUCQ cardinality estimation: " + 
					fragment.cardinality());
		} catch (ReasonerException e) {
			throw new CostFunctionException(e);
		}
		Debugger.log("\tUCQ unique cost: " + uniqueCost);
		Debugger.log("\tUCQ scan cost: " + scanCost);
		Debugger.log("\tUCQ join cost: " + joinCost);

		return uniqueCost + scanCost + joinCost;
	}

	private Double getEvalCost(Fragmentation fragmentation) 
			throws CostFunctionException {
		Double cost = 0.0;
		Iterator<Fragment> it = fragmentation.getFragments().iterator();
		while (it.hasNext()) {
			Fragment fragment = it.next();
			// Each fragment is bound to this fragmentation with setQuery before its cost is
			// requested from the AlgorithmCache instance named after the fragmentation's query.
			fragment.setQuery(fragmentation);
			cost = cost + AlgorithmCache.getInstance(
									fragmentation.getQueryName()).
							getCost(fragment, fragmentation);
		}
		return cost;
	}

	private Double getJoinCost(Fragmentation fragmentation) 
			throws ReasonerException {
		// With cpuConstant 0.01 and fragment cardinalities 300 and 700, the join cost is 0.01 ×
		// 1000 = 10.
		return this.cpuConstant * fragmentation.getFragmentsCardinalitySum();
	}

	private Double getMaterializationCost(Fragmentation fragmentation) 
			throws ReasonerException {
		Double materializableFragmentsCardinalitySum = 
				this.pipelineLargerSubquery ?
					fragmentation.getMaterializableFragmentsCardinalitySum() : 
						fragmentation.getFragmentsCardinalitySum();
		return this.materializationConstant * 
				materializableFragmentsCardinalitySum;
	}

	/**
	 * Sums the scan cost of every conjunctive query in the fragment's
	 * reformulation.
	 */
	private double getScanCost(Fragment fragment, Fragmentation fragmentation) 
			throws ReasonerException {
		double scanCost = 0;
		// The fragment query is reformulated by the estimator's reformulator, and each conjunctive
		// query in the resulting union is scanned independently, with their costs added up.
		UnionOfConjunctiveQueries reformulations = 
				fragment.getCardinalityEstimator().
								getReformulator().
								reformulate(
										fragment.getQueryName(), 
										fragment.getQuery(fragmentation));
		Iterator<ConjunctiveQuery> it = 
				reformulations.getConjunctiveQueries().iterator();
		while (it.hasNext()) {
			try {
				scanCost += this.getScanCost(
						fragment.getCardinalityEstimator(), 
						it.next());
			} catch (AccessCostCalculationException e) {
				// Wrapped so the failure surfaces through getCost as a CostFunctionException.
				throw new ReasonerException(e);
			}
		}
		return scanCost;
	}

	private Double getJoinCost(Fragment fragment) {
		return 0.0;
	}

	/**
	 * Sums the access costs of the atoms of a conjunctive query.
	 */
	private double getScanCost(
			CardinalityEstimatorWrapper cardinalityEstimator, ConjunctiveQuery query) 
			throws AccessCostCalculationException {		
		// Create list of atom reformulations 
		List<AtomReformulation> atomsReformulation 
			= new ArrayList<AtomReformulation>();		
		// Fresh atoms are built on each call, so costs and paths cached on atoms never carry over
		// between conjunctive queries.
		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			atomsReformulation.add(
					AtomReformulationFactory.createAtomReformulation(
							cardinalityEstimator, this, triplePattern));
		}
		
		// Calculate cost and path for S0, then S1 and S2
		List<AtomReformulation> unprocessed = new ArrayList<AtomReformulation>();
		List<AtomReformulation> processed = new ArrayList<AtomReformulation>();
		// S0 atoms never fail, so all of them land in processed; S1 and S2 atoms go to processed
		// when some S0 atom shares a variable with them, and otherwise to unprocessed with a null
		// cost and an empty path.
		this.calculateCost(
				AtomReformulationS0.class, atomsReformulation, processed, 
				unprocessed);
		this.calculateCost(
				AtomReformulationS1.class, atomsReformulation, processed, 
				unprocessed);
		this.calculateCost(
				AtomReformulationS2.class, atomsReformulation, processed, 
				unprocessed);				
		
		// Sort atoms reformulation by cardinality 
		AtomReformulation.sort(unprocessed);
		
		// Join atom reformulations
		boolean changed = true;
		// Each pass attaches every unprocessed atom sharing a variable with a processed one,
		// choosing the anchor whose path joined with it has the smallest estimate; the loop stops
		// when a pass attaches nothing or nothing remains.
		while (!unprocessed.isEmpty() && changed) {
			changed = false;
			List<AtomReformulation> processedAux = new ArrayList<AtomReformulation>();
			for (Iterator<AtomReformulation> it = unprocessed.iterator(); 
					it.hasNext(); ) {
				AtomReformulation atomReformulation = it.next();
				AtomReformulation minimalAtomReformulation = 
						AtomReformulation.
						minimalPathCardinalityWithCommonVariables(
								cardinalityEstimator, atomReformulation, 
								processed);
				if (minimalAtomReformulation != null) {
					List<AtomReformulation> path = 
							minimalAtomReformulation.getPath(null);
					// The anchor's path and its own estimated cardinality become the starting
					// point for this atom's path and cost.
					atomReformulation.calculateAccessCostAndAccessPath(
							path, 
							AtomReformulation.cardinality(cardinalityEstimator, 
									path));
					// Removing through the iterator keeps the ongoing iteration over unprocessed
					// valid.
					it.remove();
					processedAux.add(atomReformulation);
					changed = true;
				}
			}
			// Atoms joined in this pass become anchors for the next one.
			processed.addAll(processedAux);
		}
		
		// Leftover atoms share no variable with any processed atom, so S2 leftovers are costed
		// alone, and S1 leftovers can then anchor on those S2 atoms.
		this.calculateCost(AtomReformulationS2.class, 
				cardinalityEstimator, processed, unprocessed);
		this.calculateCost(AtomReformulationS1.class, 
				cardinalityEstimator, processed, unprocessed);
		
		// Only S0, S1 and S2 atoms are created and the two passes above drain both of the latter
		// kinds, so this fires only if some atom stayed uncosted.
		if (!unprocessed.isEmpty()) {
			throw new AccessCostCalculationException("Unprocessed atoms!");
		}

		double cost = 0;
		for (AtomReformulation atomReformulation : atomsReformulation) {
			// Every atom has its cost set by now, so the null collection is never consulted.
			cost += atomReformulation.getAccessCost(null);
		}
		return cost;
	}

	/**
	 * Computes the access cost of the atoms of the given class; those that
	 * cannot be computed yet go to the unprocessed list.
	 */
	private void calculateCost(Class<?> klass, 
			List<AtomReformulation> atomsReformulation,
			List<AtomReformulation> processed,
			List<AtomReformulation> unprocessed) {
		for (AtomReformulation atomReformulation : atomsReformulation) {
			// An exact class match; an atom whose cost fails keeps a null cost and an empty path,
			// so a later strategy can still cost it.
			if (atomReformulation.getClass().equals(klass)) {
				try {
					atomReformulation.getAccessCost(atomsReformulation);
					processed.add(atomReformulation);
				} catch (AccessCostCalculationException e) {
					unprocessed.add(atomReformulation);
				}
			}
		}
	}

	/**
	 * Computes the remaining unprocessed atoms of the given class, through the
	 * best processed path when one shares a variable, alone otherwise.
	 */
	private void calculateCost(Class<?> klass, 
			CardinalityEstimatorWrapper cardinalityEstimator,
			List<AtomReformulation> processed, 
			List<AtomReformulation> unprocessed) 
				throws AccessCostCalculationException {
		// Collected separately and added after the loop, so atoms of the same class do not anchor
		// on each other within this pass.
		List<AtomReformulation> costed = new ArrayList<AtomReformulation>();
		for (Iterator<AtomReformulation> it = unprocessed.iterator(); 
				it.hasNext(); ) {
			AtomReformulation atomReformulation = it.next();
			if (atomReformulation.getClass().equals(klass)) {
				it.remove();
				AtomReformulation minimalAtomReformulation = 
						AtomReformulation.
						minimalPathCardinalityWithCommonVariables(
								cardinalityEstimator, 
								atomReformulation, 
								processed);
				if (minimalAtomReformulation == null) {
					// No processed atom shares a variable with this one, so it is costed as a
					// standalone scan.
					atomReformulation.calculateAccessCostAndAccessPath();
				} else {
					List<AtomReformulation> path = 
							minimalAtomReformulation.getPath(null);
					atomReformulation.calculateAccessCostAndAccessPath(
							path,
							AtomReformulation.cardinality(cardinalityEstimator, 
									path));
				}
				costed.add(atomReformulation);
			}
		}
		// The atoms costed here become anchors for the next pass (S1 after S2).
		processed.addAll(costed);
	}

	private Double getUniqueCost(double cardinality) {
		// A non-positive cardinality returns 0.0, which also keeps Math.log away from zero and
		// negative input.
		if (cardinality <= 0) {
			return 0.0;
		}
		return this.externalDiskUniqueFlag ? 
				this.getExternalDiskUniqueCost(cardinality) : 
					this.getHashAggregationUniqueCost(cardinality);
	}

	private Double getExternalDiskUniqueCost(double cardinality) {
		// Natural log: with ioConstant 1 and 1000 rows, the cost is 1000 × ln 1000 ≈ 6908.
		return this.ioConstant * cardinality * Math.log(cardinality);
	}

	private Double getHashAggregationUniqueCost(double cardinality) {
		// Linear: with cpuConstant 0.01, 1000 rows cost 10.
		return this.cpuConstant * cardinality;
	}
}
