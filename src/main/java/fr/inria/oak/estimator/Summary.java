package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.TripleTermEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * A database summary
 * 
 */
public abstract class Summary {

	/**
	 * Single-column counts, keyed by a constant on one column; a missing key reads as cardinality
	 * 0.
	 */
	protected Map<ConstantOnTerm, Double> frequencies;
	/**
	 * Two-column counts, nested by first key then second key; lookups never reverse the order, so
	 * (s,p) and (p,s) are distinct entries.
	 */
	protected Map<ConstantOnTerm, Map<ConstantOnTerm, Double>> frequencies2;

	protected double datasetCardinality;
	protected double distinctSubjects;
	protected double distinctProperties;
	protected double distinctObjects;

	protected Map<String, Double> distinctValues;

	/**
	 * The null and zero assignments are overwritten below; every map is non-null once the
	 * constructor returns.
	 */
	public Summary() {
		frequencies = null;
		frequencies2 = null;
		datasetCardinality = 0;
		distinctSubjects = 0;
		distinctProperties = 0;
		distinctObjects = 0;

		frequencies = new HashMap<ConstantOnTerm, Double>();
		frequencies2 = new HashMap<ConstantOnTerm, Map<ConstantOnTerm, Double>>();
		distinctValues = new HashMap<String, Double>();
	}

	/**
	 * @return see {@link Summary#getCardinality(ConstantOnTerm, ConstantOnTerm)}
	 */
	public double getCardinality(ConstantOnTerm key) {
		// Absent keys give 0 rather than null, so callers can multiply or divide without null
		// checks, but a zero can reach a divisor.
		Double result = frequencies.get(key);
		if (result == null)
			result = 0.;

		return result;
	}

	/**
	 * @param key1
	 *            entry
	 * @param key2
	 *            entry
	 * @return the number of distict triples in the underlying data set whose
	 *         term t1 is different from null and that specialize
	 *         <code>{@link ConstantOnTerm} key1</code> and whose term t2 is
	 *         different from null and that specialize <code>{@link ConstantOnTerm} key2</code>
	 *         where (t1,t2) is an ordered pair of columns that are different
	 *         from the distinguished column t0
	 */
	public double getCardinality(ConstantOnTerm key1, ConstantOnTerm key2) {
		// No inner map for key1 means no pair with key1 first, so the result is 0 without looking
		// up key2.
		Map<ConstantOnTerm, Double> freq = frequencies2.get(key1);
		if (freq == null)
			return 0;

		Double result = freq.get(key2);
		if (result == null)
			result = 0.;

		return result;
	}

	public double getDatasetCardinality() {
		return datasetCardinality;
	}

	public double getDistinctSubjects() {
		return distinctSubjects;
	}

	public double getDistinctProperties() {
		return distinctProperties;
	}

	public double getDistinctObjects() {
		return distinctObjects;
	}

	/**
	 * @return the number of distinct values in column t
	 */
	public double getDistinctValues(TripleTermEnum term) {
		// Keys here are the string form of the column, so the map is filled with String.valueOf of
		// the same enum value.
		Double result = distinctValues.get(String.valueOf(term));
		if (result == null)
			result = 0.;

		return result;
	}

	/**
	 * @param term
	 *            column t
	 * @param key
	 *            entry
	 * @return the number of distinct values in column t that specialize
	 *         {@link ConstantOnTerm} key
	 */
	public double getDistinctValues(TripleTermEnum term, ConstantOnTerm key) {
		// Composite key is the column and the key's string form joined by "|", for example
		// "SUBJECT|" followed by the key; it must match how entries were stored.
		Double result = distinctValues.get(term + "|" + key);
		if (result == null)
			result = 0.;

		return result;
	}

	/**
	 * @param term
	 *            column t
	 * @param key1
	 *            entry
	 * @param key2
	 *            entry
	 * @return atomic independent selectivity which is the number of distinct
	 *         values in column t1 matching key1 and column t2 matching key2
	 */
	public double getDistinctValues(TripleTermEnum term, ConstantOnTerm key1,
			ConstantOnTerm key2) {
		// Three-part key column|key1|key2; key1 and key2 must appear in the same order that
		// getTripleCardinality uses.
		Double result = distinctValues.get(term + "|" + key1 + "|" + key2);
		if (result == null)
			result = 0.;

		return result;
	}
}
