package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Method2Estimator extends SummaryEstimator{

	public Method2Estimator(MinMaxSummary mmsummary) {
		super(mmsummary);
	}
	
	/**
	 * A variable may occur in several positions of one pattern, each returned separately, so one
	 * pattern can give more than one join entry.
	 */
	private Collection<TripleTermEnum> getVarPositions(Variable x, TriplePattern tp) {
		
		Collection<TripleTermEnum> varPos = new ArrayList<TripleTermEnum>();
		
		if (tp.subject.equals(x)) {
			varPos.add(TripleTermEnum.SUBJECT);
		}
		
		if (tp.property.equals(x)) {
			varPos.add(TripleTermEnum.PROPERTY);
		}
		
		if (tp.object.equals(x)) {
			varPos.add(TripleTermEnum.OBJECT);
		}
		
		return varPos;
			
	}
	
	@Override
	public double estimation(ConjunctiveQuery q) {
		
		if (q.getTriplePatterns().size() == 1) 
			return getTripleCardinality(q.getTriplePatterns().iterator().next());
		
		// cardinality of the previously estimated triple
		double prevCard = -1;
		// distinct values on the column of the previous triple
		double prevDist = -1;
		// min values on the column of the previous triple
		double prevMin = -1;
		// max values on the column of the previous triple 
		double prevMax = -1;

		// distinct values on the column of the next triple 
		double nextDist = -1;
	    // min values on the column of the next triple 
		double nextMin = -1;
		// max values on the column of the next triple 
		double nextMax = -1;
		double joinCard = 0;
		
		// keeps track of joined atoms
		Set<TriplePattern> joinedAtoms = new HashSet<TriplePattern>();
		
		// for each set of clustered atoms
		for (Variable var : q.getClusters().keySet()) {
			
			// keeping track of the pairs <triple pattern, joining position>
			int varOccur = 0;
			HashMap<Integer, TriplePattern> patterns = new HashMap<Integer, TriplePattern>();
			HashMap<Integer, TripleTermEnum> jPositions = new HashMap<Integer, TripleTermEnum>();
			
			// for each triple pattern in the clustered set
			for (TriplePattern tp : q.getClusters().get(var)) {
				
				// for each join position in the triple pattern
				for (TripleTermEnum pos : getVarPositions(var, tp)) {
					
					// Entries are keyed 0..varOccur-1 in visit order, so index 0 is the first
					// occurrence of the cluster.
					patterns.put(varOccur, tp);
					jPositions.put(varOccur, pos);
					varOccur ++;
				}
			}
			
			// A variable occurring once joins nothing and leaves the estimate unchanged.
			if (varOccur > 1) {

				Set<TriplePattern> clusteredAtoms = new HashSet<TriplePattern>();
				int pickCluster = 0;
				
				// Later clusters continue from the running estimate, anchored on an atom already
				// joined, so its cardinality is not counted twice.
				if (!joinedAtoms.isEmpty()) {					
					
					/* pick a clustered triple that has already been joined;
					 * if none is found, the first member of the cluster is used,
					 * its cardinality multiplying the running estimate
					 */
					for (int j = 0; j < varOccur; j++) {
						if  (joinedAtoms.contains(patterns.get(j))) {
							pickCluster = j;
							break;
						}
					}
					if (!joinedAtoms.contains(patterns.get(pickCluster)))
						prevCard *= getTripleCardinality(patterns.get(pickCluster));
					
					// Distinct values cannot exceed the rows of the running result.
					prevDist = Math.min(prevCard, 
							getDistinctValuesOnColumn(patterns.get(pickCluster), jPositions.get(pickCluster)));

				} else {
					// we have to pick a new member as the first element, i.e., index 0
					prevCard = getTripleCardinality(patterns.get(0));
					prevDist = getDistinctValuesOnColumn(patterns.get(0), jPositions.get(0));
				}
				
				/* the 1st member of the clustered set 
				or the set might have been picked already
				 */
				prevMin = getMinValuesOnColumn(patterns.get(pickCluster), jPositions.get(pickCluster));
				prevMax = getMaxValuesOnColumn(patterns.get(pickCluster), jPositions.get(pickCluster));
				joinedAtoms.add(patterns.get(pickCluster));
				clusteredAtoms.add(patterns.get(pickCluster));
				
				for (int j = 0; j < varOccur; j++) {

					if (j != pickCluster) {
						
					double nextCard;
						
						// Already-joined atoms contribute factor 1, since their rows are already
						// inside prevCard.
						if (joinedAtoms.contains(patterns.get(j)) || clusteredAtoms.contains(patterns.get(j))) {
							/* these atoms have been estimated before,
							so their cardinality is already part of prevCard
							 */
							nextCard = 1;
						} else {
							
							nextCard = getTripleCardinality(patterns.get(j));
						}
						
						// estimate the cardinality of this join
						nextDist = getDistinctValuesOnColumn(patterns.get(j), jPositions.get(j));
						nextMin = getMinValuesOnColumn(patterns.get(j), jPositions.get(j));
						nextMax = getMaxValuesOnColumn(patterns.get(j), jPositions.get(j));
						
						double joinMin = Math.max(prevMin,  nextMin);
						double joinMax = Math.min(prevMax, nextMax);
						
						//Eq.11, TODO: move the denominators in the TripleCardinality estimations
						double k1 = Math.max(0, joinMax + 1 - joinMin) / Math.max(1, (prevMax - prevMin + 1));
						double k2 = Math.max(0, joinMax + 1 - joinMin) / Math.max(1, (nextMax - nextMin + 1));
						
						// Estimated distinct join values: the smaller of each side's distinct
						// count scaled to the overlap.
						double k = Math.min(prevDist * k1, nextDist * k2);
						//Eq. 10
						// TODO: CHECK whethere we should lower bound the denominator
						joinCard = k * (prevCard * nextCard) / Math.max(1, (prevDist * nextDist));
						// the joined atoms forms a new "previously estimated" triple
						prevCard = joinCard;
						prevDist = k;
						prevMin = joinMin;
						prevMax = joinMax;
						
						joinedAtoms.add(patterns.get(j));
						clusteredAtoms.add(patterns.get(j));
					}
				}
			}
		}
		return joinCard;
	}
	
	
	/* TODO: CHECK THE MIN VALUE WHENEVER WE PICK THE SET WITH OTHER THAN THE 1ST ELEMENT */
	private double getMinValuesOnColumn(TriplePattern view, TripleTermEnum col) {		
		// A pattern with all three positions constant falls to the default and yields 0; the same
		// holds for the max.
		double result = 0;
		
		// Picks the summary lookup matching the pattern's constants, passing each constant with
		// its position as a restriction.
		switch (ConstantPosition.getConstantPosition(view).val()) {
			
			case ConstantPosition.NONE:
				result = ((MinMaxSummary) summary).getMin(col);
				break;
			case ConstantPosition.SUBJECT:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT));
				break;
			case ConstantPosition.PROPERTY:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY));
				break;
			case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT),
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY));
				break;
			case ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT),
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMin(col, 
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY),
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			default:
				break;
		}
		return result;
	}



	/* TODO: CHECK THE MAX VALUE WHENEVER WE PICK THE SET WITH OTHER THAN THE 1ST ELEMENT */
	private double getMaxValuesOnColumn(TriplePattern view, TripleTermEnum col) {
		
		double result = 0;
		
		switch (ConstantPosition.getConstantPosition(view).val()) {
			
			case ConstantPosition.NONE:
				result = ((MinMaxSummary) summary).getMax(col);
				break;
			case ConstantPosition.SUBJECT:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT));
				break;
			case ConstantPosition.PROPERTY:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY));
				break;
			case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT),
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY));
				break;
			case ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.subject).value, TripleTermEnum.SUBJECT),
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
				result = ((MinMaxSummary) summary).getMax(col, 
						new ConstantOnTerm(((Constant) view.property).value, TripleTermEnum.PROPERTY),
						new ConstantOnTerm(((Constant) view.object).value, TripleTermEnum.OBJECT));
				break;
			default:
				break;
		}
		return result;
	}
	
	
}
