/*
 * Costs an atom as a standalone scan with no anchor, so its cost never depends on other atoms.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;

import java.util.Collection;
import java.util.List;

/**
 * Atom with at least one constant in subject or object position.
 */
public class AtomReformulationS0 extends AtomReformulation {

	public AtomReformulationS0(
			CardinalityEstimatorWrapper cardinalityEstimator, 
			CostModel costModel, ConjunctiveQuery query) {
		super(cardinalityEstimator, costModel, query);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(java.util.Collection)
	 */
	@Override
	protected void calculateAccessCostAndAccessPath(Collection<AtomReformulation> atomsReformulation) {
		// Overrides the anchor search so it never throws, which means S0 atoms always end up
		// processed in CostModel.
		this.calculateAccessCostAndAccessPath((AtomReformulation) null);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(fr.inria.oak.qf.costmodel.AtomReformulation)
	 */
	@Override
	public void calculateAccessCostAndAccessPath(AtomReformulation atomReformulation) {
		// With index1Constant 2, index2Constant 0.5 and cardinality 100, the cost is 2 + 0.5 × 100
		// = 52 and the path holds just this atom; the argument is ignored and may be null.
		path.add(this);
		cost = this.costModel.index1Constant + 
				this.costModel.index2Constant * 
				this.getCardinality();
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(java.util.List, double)
	 */
	@Override
	public void calculateAccessCostAndAccessPath(List<AtomReformulation> path,
			double pathCardinality) {
		// CostModel never calls this on an S0 atom, because an S0 atom is never left unprocessed.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath()
	 */
	@Override
	public void calculateAccessCostAndAccessPath() {
		throw new UnsupportedOperationException();
	}
}
