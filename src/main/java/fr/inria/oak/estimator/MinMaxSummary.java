package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.TripleTermEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension of the {@link Summary}, class includes minimum and maximum value
 * statistics.
 */
public class MinMaxSummary extends Summary {

	/**
	 * Constant member containing the name of the total number of tuples in the E
	 * table
	 */
	private static final String DATASET_CARDINALITY_NAME = "DATASET_CARDINALITY";

	/**
	 * Constant member containing the name of the number of distinct values in E
	 * table
	 */
	private static final String DISTINCT_VALUES_NAME = "DISTINCT_VALUES";

	/**
	 * Constant member containing the name of maximum values in E table
	 */
	private static final String MAX_VALUES_NAME = "MAX_VALUES";

	/**
	 * Constant member containing the name of minimum values in E table
	 */
	private static final String MIN_VALUES_NAME = "MIN_VALUES";

	/**
	 * Constant member containing the name of values frequencies
	 */
	private static final String FREQUENCIES_NAME = "FREQUENCIES";

	/**
	 * Constant member containing the name of values frequencies on 2 arguments
	 */
	private static final String FREQUENCIES2_NAME = "FREQUENCIES2";

	/**
	 * Constant member containing the field delimeter of the exported statistics
	 * file
	 */
	private static final String DELIMETER = "||";

	/**
	 * Keys are a term name alone, or term|constant, or term|constant|constant, matching the keys
	 * written by subclasses.
	 */
	protected Map<String, Double> minValues = new HashMap<String, Double>();
	protected Map<String, Double> maxValues = new HashMap<String, Double>();

	/**
	 * Constant member containing the regex form of the field delimeter
	 */
	private static final String REGEX_ENCODED_DELIMETER = "\\|\\|";

	/**
	 * Constructor we initialize/warm up data structures that will be used by the
	 * {@link MinMaxSummary} to perform the estimations.
	 * 
	 * @param inputFile
	 *            path to the export file holding the statistics
	 * @throws IOException
	 *             if file not found
	 * @throws ParseException
	 *             if file has unsupported format
	 */
	public MinMaxSummary(final String inputFile) throws IOException,
			ParseException {
		this();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(inputFile)));
		try {
			String line = br.readLine();
			while (line != null) {
				// Each line starts with a section name; DATASET_CARDINALITY has one value field,
				// FREQUENCIES2 has two keys and a value, the others one key and a value.
				String[] delim = line.split(REGEX_ENCODED_DELIMETER);
				if (delim[0].equals(DISTINCT_VALUES_NAME)) {
					distinctValues.put(delim[1], Double.parseDouble(delim[2]));
				} else if (delim[0].equals(MAX_VALUES_NAME)) {
					maxValues.put(delim[1], Double.parseDouble(delim[2]));
				} else if (delim[0].equals(MIN_VALUES_NAME)) {
					minValues.put(delim[1], Double.parseDouble(delim[2]));
				} else if (delim[0].equals(FREQUENCIES_NAME)) {
					frequencies.put(generate(delim[1]),
							Double.parseDouble(delim[2]));
				} else if (delim[0].equals(FREQUENCIES2_NAME)) {
					// Entries for the same first constant are merged into one inner map, since
					// lines of a pair may appear in any order.
					Map<ConstantOnTerm, Double> freq = frequencies2.get(generate(delim[1]));
					if (freq == null) {
						freq = new HashMap<ConstantOnTerm, Double>();
					}
					freq.put(generate(delim[2]), Double.parseDouble(delim[3]));
					frequencies2.put(generate(delim[1]), freq);
				} else if (delim[0].equals(DATASET_CARDINALITY_NAME)) {
					datasetCardinality = Double.parseDouble(delim[1]);
				} else {
					// An unknown section name stops loading; lines already read stay in the maps.
					throw new ParseException("[" + delim[0]
							+ "]No action bound with this sequence");
				}
				line = br.readLine();
			}
		} finally {
			br.close();
		}
	}

	/**
	 * Dumps statistics to a plain text file.
	 * 
	 * @param outputFile
	 *            path to the exported statistics file
	 * @throws IOException
	 *             if file not found
	 */
	public void export(final String outputFile) throws IOException {
		try (FileWriter fw = new FileWriter(new File(outputFile))) {
			// Writes the same layout the file constructor reads, so an exported file can be loaded
			// again.
			fw.write(DATASET_CARDINALITY_NAME + DELIMETER + datasetCardinality
					+ "\n");
			for (String s : distinctValues.keySet()) {
				fw.write(DISTINCT_VALUES_NAME + DELIMETER + s + DELIMETER
						+ distinctValues.get(s) + "\n");
			}
			for (String s : maxValues.keySet()) {
				fw.write(MAX_VALUES_NAME + DELIMETER + s + DELIMETER
						+ maxValues.get(s) + "\n");
			}
			for (String s : minValues.keySet()) {
				fw.write(MIN_VALUES_NAME + DELIMETER + s + DELIMETER
						+ minValues.get(s) + "\n");
			}
			for (ConstantOnTerm k : frequencies.keySet()) {
				fw.write(FREQUENCIES_NAME + DELIMETER + k + DELIMETER
						+ frequencies.get(k) + "\n");
			}
			for (ConstantOnTerm k : frequencies2.keySet()) {
				String pref = FREQUENCIES2_NAME + DELIMETER + k + DELIMETER;
				Map<ConstantOnTerm, Double> freq = frequencies2.get(k);
				for (ConstantOnTerm k2: freq.keySet()) {
					fw.write(pref + k2 + DELIMETER + freq.get(k2) + "\n");	
				}
			}
		}
	}

	/**
	 * Empty, default constructor for the {@link MinMaxSummary} class.
	 */
	public MinMaxSummary() {
		super();
	}

	
	public double getMin(final TripleTermEnum term) {
		Double result = minValues.get(String.valueOf(term));
		// A missing statistic reads as 0 rather than null.
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	public double getMin(final TripleTermEnum term, final ConstantOnTerm key) {
		Double result = minValues.get(term + "|" + key);
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	public double getMin(final TripleTermEnum term, final ConstantOnTerm key1,
			final ConstantOnTerm key2) {
		// Both branches of the comparison build the same key, so the key order is always key1 then
		// key2, as stored.
		Double result = minValues.get(term
				+ "|"
				+ ((key1.getTerm().compareTo(key2.getTerm())) > 0 ? key1 + "|"
						+ key2 : key1 + "|" + key2));
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	public double getMax(final TripleTermEnum term) {
		Double result = maxValues.get(String.valueOf(term));
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	public double getMax(final TripleTermEnum term, final ConstantOnTerm key) {
		Double result = maxValues.get(term + "|" + key);
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	public double getMax(final TripleTermEnum term, final ConstantOnTerm key1,
			final ConstantOnTerm key2) {
		Double result = maxValues.get(term
				+ "|"
				+ ((key1.getTerm().compareTo(key2.getTerm())) > 0 ? key1 + "|"
						+ key2 : key1 + "|" + key2));
		if (result == null) {
			result = 0D;
		}
		return result;
	}

	/**
	 * Rebuilds a ConstantOnTerm from its text, read here as "[value, t]" with t one of s, p, o in
	 * any case; shorter or malformed text gives null, an unknown t gives a null term.
	 */
	private ConstantOnTerm generate(final String cot) {
		if (cot.length() < 2) {
			return null;
		}
		// Splitting on ", " means a value that itself contains ", " yields more than two parts and
		// returns null.
		String[] split = cot.substring(1, cot.length() - 1).split(", ");
		if (split.length != 2) {
			return null;
		}
		TripleTermEnum tte;
		if (split[1].equalsIgnoreCase("s")) {
			tte = TripleTermEnum.SUBJECT;
		} else if (split[1].equalsIgnoreCase("p")) {
			tte = TripleTermEnum.PROPERTY;
		} else if (split[1].equalsIgnoreCase("o")) {
			tte = TripleTermEnum.OBJECT;
		} else {
			tte = null;
		}
		return new ConstantOnTerm(split[0], tte);
	}
}
