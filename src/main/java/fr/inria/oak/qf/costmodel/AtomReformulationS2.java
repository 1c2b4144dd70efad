/*
 * Costs an atom that may be scanned by itself or reached through other atoms, picking whichever
 * side has the smaller estimated cardinality; in both cases the atom ends its own path.
 */
package fr.inria.oak.qf.costmodel;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;

import java.util.List;

/**
 * Atom whose subject and object are variables and whose property is not.
 */
public class AtomReformulationS2 extends AtomReformulation {

	public AtomReformulationS2(CardinalityEstimatorWrapper cardinalityEstimator,
			CostModel costModel, ConjunctiveQuery query) {
		super(cardinalityEstimator, costModel, query);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(fr.inria.oak.qf.costmodel.AtomReformulation)
	 */
	@Override
	protected void calculateAccessCostAndAccessPath(AtomReformulation min) {
		// Scan directly when not larger than the other atom, else go through it
		if (this.getCardinality() <= min.getCardinality()) {
			// With index1Constant 2, index2Constant 0.5 and cardinality 10 against an anchor of
			// 50, the cost is 2 + 0.5 × 10 = 7 and the path is just this atom.
			this.cost = this.costModel.index1Constant + 
					this.costModel.index2Constant * this.getCardinality();
		} else {
			this.path.add(min);
			this.cost = this.costModel.index1Constant * 
					min.getCardinality() + 
					this.costModel.index2Constant * 
					this.cardinality(this, min);
		}
		this.path.add(this);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath(java.util.List, double)
	 */
	@Override
	public void calculateAccessCostAndAccessPath(List<AtomReformulation> path,
			double pathCardinality) {
		// Same choice against an existing path: an atom estimated at or below pathCardinality is
		// scanned alone and the path is not copied.
		if (this.getCardinality() <= pathCardinality) {
			this.cost = this.costModel.index1Constant + 
					this.costModel.index2Constant * this.getCardinality();
		} else {
			// Otherwise the anchor path's atoms are copied in front, and the second term uses the
			// estimate of this atom joined with that whole path.
			this.path.addAll(path);
			this.cost = this.costModel.index1Constant * 
					pathCardinality + this.costModel.index2Constant * 
					this.cardinality(this, path);
		}
		// Appended in both branches, so this atom always closes its own path.
		this.path.add(this);
	}

	/* (non-Javadoc)
	 * @see fr.inria.oak.qf.costmodel.AtomReformulation#calculateAccessCostAndAccessPath()
	 */
	@Override
	public void calculateAccessCostAndAccessPath() {
		// if dropped
		this.cost = this.costModel.index1Constant + 
				this.costModel.index2Constant * this.getCardinality();
		this.path.add(this);
	}
}
