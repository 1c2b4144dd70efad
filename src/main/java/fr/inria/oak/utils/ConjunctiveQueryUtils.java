/*
 * Static helpers for conjunctive queries made of triple patterns. They load one named query from a
 * file, split a query into single-pattern subqueries, collect its variables and constants, pair
 * its reformulations with estimated cardinalities, and map constants to dictionary keys and back.
 * getQuery parses the file and then passes the chosen query through recodeTriplePatternNames.
 * getAtoms relies on getAtomsHeadVariables to decide which variables each subquery exposes. The
 * encode and decode overloads mirror each other from query down to term, and no state is shared
 * between calls.
 */
package fr.inria.oak.utils;

import com.google.common.io.Closeables;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Constant.Literal;
import fr.inria.oak.conjunctivequery.Constant.URI;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.conjunctivequery.parser.CQParser;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;
import fr.inria.oak.qf.ReformulatorWrapper;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConjunctiveQueryUtils {

	public static final String SUBQUERY_NAME_PREFIX = "FragmentSubQuery";

	/**
	 * Returns true as soon as any body variable is missing from the head. Variables that occur
	 * only in the head are ignored, and a query with no body variables yields false.
	 */
	public static boolean containsNonDistinguishableVariables(
			ConjunctiveQuery query) {
		for (Variable var : getVariables(query)) {
			if (!query.getHead().contains(var)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Symmetric in its two arguments, and false when either pattern has no variables.
	 */
	public static boolean haveSharedVariables(TriplePattern triplePattern,
			TriplePattern otherTriplePattern) {
		Collection<Variable> variables = triplePattern.getVariables();
		Collection<Variable> otherVariables = otherTriplePattern.getVariables();
		for (Variable variable : variables) {
			if (otherVariables.contains(variable)) {
				return true;
			}
		}
		return false;
	}

	public static NamedConjunctiveQuery getQuery(String queriesFile,
			String queryName) throws FileNotFoundException, ParseException,
			IllegalArgumentException {
		// The reader is opened before the try, so a FileNotFoundException leaves nothing to close.
		// Once opened, the finally block closes it quietly even when the query is missing and
		// IllegalArgumentException is thrown.
		Reader queriesInput = new FileReader(queriesFile);
		try {
			CQParser parser = new CQParser(queriesInput);
			Map<String, ConjunctiveQuery> queries = parser.parse();
			// Only the requested query is returned; all others parsed from the same file are
			// dropped.
			if (!queries.containsKey(queryName)) {
				throw new IllegalArgumentException(
						"The queries file does not contain query: " + queryName);
			}
			return new NamedConjunctiveQuery(queryName,
					recodeTriplePatternNames(queries.get(queryName)));
		} finally {
			Closeables.closeQuietly(queriesInput);
		}
	}

	// Renames the triple patterns to node_<position> and strips surrounding quotes from literals
	public static ConjunctiveQuery recodeTriplePatternNames(
			ConjunctiveQuery query) {
		// Positions count from 0 in body order, so the third pattern becomes node_2 whatever name
		// it had before. The head is reused unchanged.
		int pos = 0;
		List<TriplePattern> body = new ArrayList<>();
		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			body.add(new TriplePattern(
					removeQuotesIfLiteral(triplePattern.subject),
					removeQuotesIfLiteral(triplePattern.property),
					removeQuotesIfLiteral(triplePattern.object), "node_"
							+ Integer.toString(pos)));
			pos++;
		}
		return new ConjunctiveQuery(query.getHead(), body);
	}

	private static Term removeQuotesIfLiteral(Term t) {
		// Only literals whose value both starts and ends with a double quote are rewritten, so
		// "abc" wrapped in quotes becomes abc. URIs, variables and unquoted literals pass through
		// unchanged.
		if (t instanceof Literal
				&& ((Literal) t).value.charAt(0) == '"'
				&& (((Literal) t).value.charAt(((Literal) t).value.length() - 1) == '"')) {
			return new Constant.Literal(
					((Literal) t).value.substring(1, ((Literal) t).value.length() - 1));
		}
		return t;
	}

	/**
	 * Builds one subquery per pattern, named by getAtomName with its body position, and
	 * LinkedHashMap keeps that order. Example: head (?x) with body p0(?x, a, ?y), p1(?y, b, ?z)
	 * gives exposed variables [?x, ?y]. Atom 0 then gets head [?x, ?y] and atom 1 gets [?y], so
	 * ?z, used by p1 alone and not in the head, is dropped.
	 */
	public static Map<String, ConjunctiveQuery> getAtoms(String name,
			ConjunctiveQuery query) {

		List<Term> atomsHeadVariables = getAtomsHeadVariables(query);
		Map<String, ConjunctiveQuery> atoms = new LinkedHashMap<>();
		int index = 0;
		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			List<Term> head = getVariables(triplePattern);
			// retainAll keeps the pattern's own first-occurrence order, and the list already has
			// no duplicates.
			head.retainAll(atomsHeadVariables);
			List<TriplePattern> body = new ArrayList<>();
			body.add(triplePattern);
			ConjunctiveQuery atom = new ConjunctiveQuery(head, body);
			atoms.put(getAtomName(name, index), atom);
			index++;
		}
		return atoms;
	}

	/**
	 * For example, getAtomName("Q1", 2) gives "Q1FragmentSubQuery_2".
	 */
	public static String getAtomName(String queryName, int index) {
		return queryName + SUBQUERY_NAME_PREFIX + "_" + Integer.toString(index);
	}

	/**
	 * Only string values are kept, so a repeated constant counts once, and a literal and a URI
	 * with the same value collapse into one entry.
	 */
	public static Set<String> getConstants(ConjunctiveQuery query) {
		Set<String> constants = new HashSet<>();
		for (Term t : query.getHead()) {
			if (t.isConstant()) {
				constants.add(((Constant) t).value);
			}
		}
		for (TriplePattern p : query.getTriplePatterns()) {
			for (Term t : p.getTerms()) {
				if (t.isConstant()) {
					constants.add(((Constant) t).value);
				}
			}
		}
		return constants;
	}

	/**
	 * Counts variable occurrences in the head and skips constants.
	 */
	public static int countQueryHeadVariables(ConjunctiveQuery query) {
		int headVariablesCount = 0;
		for (Term term : query.getHead()) {
			if (term.isVariable()) {
				headVariablesCount++;
			}
		}
		return headVariablesCount;
	}

	// Head terms of the query plus every variable shared by more than one triple pattern
	private static List<Term> getAtomsHeadVariables(ConjunctiveQuery query) {
		// The list starts with the whole head, constants included. seenVariables is filled only
		// after each pattern's inner loop, so it holds variables of earlier patterns only. A
		// variable repeated inside a single pattern therefore does not count as shared.
		List<Term> variables = new ArrayList<>(query.getHead());
		Set<Term> seenVariables = new HashSet<>();

		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			List<Term> triplePatternVariables = getVariables(triplePattern);
			for (Term variable : triplePatternVariables) {
				// The contains check stops a variable found in a third or later pattern from being
				// added again.
				if (!variables.contains(variable)
						&& seenVariables.contains(variable)) {
					variables.add(variable);
				}
			}
			seenVariables.addAll(triplePatternVariables);
		}
		return variables;
	}

	/**
	 * Drops repeats while keeping first-occurrence order, so (?x, p, ?x) gives [?x].
	 */
	private static List<Term> getVariables(TriplePattern triplePattern) {
		List<Term> variables = new ArrayList<>();
		for (Variable variable : triplePattern.getVariables()) {
			if (!variables.contains(variable)) {
				variables.add(variable);
			}
		}
		return variables;
	}

	/**
	 * Returns an unordered set of body variables only; variables that appear only in the head are
	 * not included.
	 */
	public static Set<Variable> getVariables(ConjunctiveQuery query) {
		Set<Variable> variables = new HashSet<>();
		for (TriplePattern pattern : query.getTriplePatterns()) {
			for (Variable var : pattern.getVariables()) {
				variables.add(var);
			}
		}

		return variables;
	}

	/**
	 * Each reformulation becomes a key with its estimate as the value. Queries that compare equal
	 * keep only the last estimate, and the HashMap does not preserve reformulation order.
	 */
	public static Map<ConjunctiveQuery, Double> getReformulationsAndCardinalities(
			ReformulatorWrapper reformulator,
			CardinalityEstimatorWrapper cardinalityEstimator, String name,
			ConjunctiveQuery query) throws ReasonerException {

		Map<ConjunctiveQuery, Double> cardinalities = new HashMap<>();
		UnionOfConjunctiveQueries reformulations = reformulator.reformulate(
				name, query);
		for (ConjunctiveQuery q : reformulations.getConjunctiveQueries()) {
			Double cardinality = cardinalityEstimator.estimation(q);
			cardinalities.put(q, cardinality);
		}
		return cardinalities;
	}

	public static NamedConjunctiveQuery encode(NamedConjunctiveQuery query,
			Dictionary dictionary)
			throws DictionaryException, InexistentValueException {
		// The name is carried over as is; only the query is encoded.
		return new NamedConjunctiveQuery(query.name, encode(query.query,
				dictionary));
	}

	public static ConjunctiveQuery encode(ConjunctiveQuery query,
			Dictionary dictionary)
			throws DictionaryException, InexistentValueException {
		// Head and body keep their original order. Any exception from a dictionary lookup aborts
		// the whole call, and no partly encoded query is returned.
		List<Term> encodedHead = new ArrayList<>();
		List<TriplePattern> encodedBody = new ArrayList<>();
		for (Term term : query.getHead()) {
			encodedHead.add(encode(term, dictionary));
		}
		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			encodedBody.add(encode(triplePattern, dictionary));
		}

		return new ConjunctiveQuery(encodedHead, encodedBody);
	}

	public static ConjunctiveQuery decode(ConjunctiveQuery query,
			Dictionary dictionary)
			throws NumberFormatException, DictionaryException,
			InexistentKeyException {
		// Inverse of encode(ConjunctiveQuery, Dictionary): every constant must hold the decimal
		// string of a dictionary key.
		List<Term> head = new ArrayList<>();
		List<TriplePattern> body = new ArrayList<>();
		for (Term term : query.getHead()) {
			head.add(decode(term, dictionary));
		}
		for (TriplePattern triplePattern : query.getTriplePatterns()) {
			body.add(decode(triplePattern, dictionary));
		}

		return new ConjunctiveQuery(head, body);
	}

	public static TriplePattern encode(TriplePattern triplePattern,
			Dictionary dictionary)
			throws DictionaryException, InexistentValueException {

		// The pattern name is kept, so names such as node_0 survive encoding and decoding.
		return new TriplePattern(encode(triplePattern.subject, dictionary),
				encode(triplePattern.property, dictionary),
				encode(triplePattern.object, dictionary), triplePattern.name);
	}

	public static TriplePattern decode(TriplePattern triplePattern,
			Dictionary dictionary)
			throws NumberFormatException, DictionaryException,
			InexistentKeyException {

		return new TriplePattern(decode(triplePattern.subject, dictionary),
				decode(triplePattern.property, dictionary),
				decode(triplePattern.object, dictionary), triplePattern.name);

	}

	public static Term encode(Term term, Dictionary dictionary)
			throws DictionaryException, InexistentValueException {
		// Variables are copied by name. Literals and URIs keep their kind, but their value is
		// replaced by the key's string form, so a literal whose value maps to key 42 becomes the
		// literal "42". Any other Term type is rejected.
		if (term instanceof Variable) {
			return new Variable(((Variable) term).name);
		} else if (term instanceof Literal) {
			return new Literal(dictionary.getKey(((Literal) term).value)
					.toString());
		} else if (term instanceof URI) {
			return new URI(dictionary.getKey(((URI) term).value).toString());
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static Term decode(Term term, Dictionary dictionary)
			throws NumberFormatException, DictionaryException,
			InexistentKeyException {
		// Reverses encode: "42" is parsed with Integer.valueOf and looked up with getValue(42). A
		// non-numeric value throws NumberFormatException before the dictionary is consulted.
		if (term instanceof Variable) {
			return new Variable(((Variable) term).name);
		} else if (term instanceof Literal) {
			return new Literal(dictionary.getValue(
					Integer.valueOf(((Literal) term).value)));
		} else if (term instanceof URI) {
			return new URI(dictionary.getValue(
					Integer.valueOf(((URI) term).value)));
		} else {
			throw new IllegalArgumentException();
		}
	}

}
