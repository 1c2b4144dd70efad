package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Query;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;

/**
 * Using database summary in order to estimate the cost of the plan
 * 
 */
public abstract class SummaryEstimator extends CostEstimator {

	protected Summary summary;

	public SummaryEstimator(Summary dbs) {
		this.summary = dbs;
	}

	/**
	 * @return the maximum result size that results when there no join
	 *         predicates among the triple patterns
	 */
	protected double maxCardinality(ConjunctiveQuery q) {
		// Starts at 1 so an empty pattern list gives 1; any pattern with cardinality 0 makes the
		// product 0. Example: patterns of 10 and 20 triples give 200.
		double maxCard = 1;
		for (TriplePattern triple : q.getTriplePatterns()) {
			maxCard *= getTripleCardinality(triple);
		}

		return maxCard;
	}

	/**
	 * Get cardinality for the triple pattern using the method
	 * {@link Summary#getCardinality(ConstantOnTerm, ConstantOnTerm)}
	 * taking into consideration the position of a constant inside a triple
	 * pattern
	 * 
	 * @param tp
	 *            triple pattern
	 * @return triple pattern's cardinality
	 */
	protected double getTripleCardinality(TriplePattern tp) {
		double result = 0;
		Constant c1 = null;
		Constant c2 = null;

		// The position code picks which columns hold constants: 1 subject, 2 property, 4 object,
		// and sums for pairs (3 subject+property, 5 subject+object, 6 property+object). 0 means no
		// constants; 7 (all three) falls to the exception.
		switch (ConstantPosition.getConstantPosition(tp).val()) {
		case ConstantPosition.NONE:
			result = summary.getDatasetCardinality();
			break;
		case ConstantPosition.SUBJECT:
			// The casts hold only because the position code says this term is a Constant; a
			// variable here would throw ClassCastException.
			c1 = (Constant) tp.subject;
			result = summary.getCardinality(new ConstantOnTerm(c1.value,
					TripleTermEnum.SUBJECT));
			break;
		case ConstantPosition.PROPERTY:
			c1 = (Constant) tp.property;
			result = summary.getCardinality(new ConstantOnTerm(c1.value,
					TripleTermEnum.PROPERTY));
			break;
		case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
			c1 = (Constant) tp.subject;
			c2 = (Constant) tp.property;
			// Pairs always pass the lower-coded column first, matching the key1-then-key2 order of
			// the two-column map.
			result = summary.getCardinality(new ConstantOnTerm(c1.value,
					TripleTermEnum.SUBJECT), new ConstantOnTerm(c2.value,
					TripleTermEnum.PROPERTY));
			break;
		case ConstantPosition.OBJECT:
			c1 = (Constant) tp.object;
			result = summary
					.getCardinality(new ConstantOnTerm(
							c1.value,
							TripleTermEnum.OBJECT));
			break;
		case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
			c1 = (Constant) tp.subject;
			c2 = (Constant) tp.object;
			result = summary.getCardinality(new ConstantOnTerm(c1.value,
					TripleTermEnum.SUBJECT), new ConstantOnTerm(c2.value,
					TripleTermEnum.OBJECT));
			break;
		case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
			c1 = (Constant) tp.property;
			c2 = (Constant) tp.object;
			result = summary.getCardinality(new ConstantOnTerm(c1.value,
					TripleTermEnum.PROPERTY), new ConstantOnTerm(c2.value,
					TripleTermEnum.OBJECT));
			break;

		// Patterns with all three terms constant are rejected here rather than estimated.
		default:
			throw new RuntimeException(
					"Illegal constant position in triple pattern");
		}

		return result;
	}

	/**
	 * Get number of distinct values on the specific column of the triple
	 * pattern using the method
	 * {@link Summary#getDistinctValues(TripleTermEnum, ConstantOnTerm, ConstantOnTerm)}
	 * taking into consideration the position of a constant inside a triple
	 * 
	 * @param tp
	 *            triple pattern
	 * @param col
	 *            its column
	 * @return number of distinct values on the specific column
	 */
	protected double getDistinctValuesOnColumn(TriplePattern tp,
			TripleTermEnum col) {
		double result = 0;
		Constant c1 = null;
		Constant c2 = null;

		// Same position mapping as getTripleCardinality, so both methods read the summary with the
		// same key layout.
		switch (ConstantPosition.getConstantPosition(tp).val()) {
		case ConstantPosition.NONE:
			// With no constants the count is for the whole column, whatever col is.
			result = summary.getDistinctValues(col);
			break;
		case ConstantPosition.SUBJECT:
			c1 = (Constant) tp.subject;
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.SUBJECT));
			break;
		case ConstantPosition.PROPERTY:
			c1 = (Constant) tp.property;
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.PROPERTY));
			break;
		case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
			c1 = (Constant) tp.subject;
			c2 = (Constant) tp.property;
			// The column counted (col) can be one of the constant columns; the summary decides
			// what that entry holds.
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.SUBJECT), new ConstantOnTerm(
					c2.value, TripleTermEnum.PROPERTY));
			break;
		case ConstantPosition.OBJECT:
			c1 = (Constant) tp.object;
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.OBJECT));
			break;
		case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
			c1 = (Constant) tp.subject;
			c2 = (Constant) tp.object;
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.SUBJECT), new ConstantOnTerm(
					c2.value, TripleTermEnum.OBJECT));
			break;
		case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
			c1 = (Constant) tp.property;
			c2 = (Constant) tp.object;
			result = summary.getDistinctValues(col, new ConstantOnTerm(
					c1.value, TripleTermEnum.PROPERTY), new ConstantOnTerm(
					c2.value, TripleTermEnum.OBJECT));
			break;

		default:
			throw new RuntimeException(
					"Illegal position of contant inside triple pattern");
		}

		return result;
	}

	@Override
	public Double getCost(Query q) {
		// Throws ClassCastException for a Query that is not a ConjunctiveQuery.
		return estimation((ConjunctiveQuery) q);
	}

	/**
	 * @return cost of a query plan using the summary
	 */
	public abstract double estimation(ConjunctiveQuery q);

}
