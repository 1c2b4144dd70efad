/*
 * Costs an atom through other atoms whenever an anchor exists, placing them before itself in its
 * path, and falls back to a standalone scan otherwise.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;

import java.util.List;

/**
 * Atom whose subject, property and object are all variables.
 */
public class AtomReformulationS1 extends AtomReformulation {

	public AtomReformulationS1(CardinalityEstimatorWrapper cardinalityEstimator,
			CostModel costModel, ConjunctiveQuery query) {
		super(cardinalityEstimator, costModel, query);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(fr.inria.oak.qf.costmodel.AtomReformulation)
	 */
	@Override
	protected void calculateAccessCostAndAccessPath(AtomReformulation min) {
		this.path.add(min);
		this.path.add(this);
		// With index1Constant 2, index2Constant 0.5, an anchor cardinality of 10 and this atom
		// joined with the anchor estimated at 40, the cost is 2 × 10 + 0.5 × 40 = 40.
		this.cost = this.costModel.index1Constant * 
				min.getCardinality() + this.costModel.index2Constant * 
				this.cardinality(
						this, min);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(java.util.List, double)
	 */
	@Override
	public void calculateAccessCostAndAccessPath(List<AtomReformulation> path,
			double pathCardinality) {
		// The anchor path's entries are copied into this atom's own list, so later appends here do
		// not reach the anchor.
		this.path.addAll(path);
		this.path.add(this);
		this.cost = this.costModel.index1Constant * pathCardinality + 
				this.costModel.index2Constant * 
				this.cardinality(this, path);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath()
	 */
	@Override
	public void calculateAccessCostAndAccessPath() {
		// Standalone: index1Constant once plus index2Constant per estimated row.
		this.cost = this.costModel.index1Constant + 
				this.costModel.index2Constant * 
				this.getCardinality();
		this.path.add(this);
	}
}
