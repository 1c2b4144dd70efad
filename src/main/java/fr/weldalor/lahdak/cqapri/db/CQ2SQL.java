package fr.weldalor.lahdak.cqapri.db;

import edu.raltarix.ivml.common.lp.Atom;
import edu.raltarix.ivml.common.lp.Clause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Translates a conjunctive query into SQL over one table per predicate (see
 * examples/cqa/schema.sql): a concept table has column s, a role table columns s and o, and both
 * have a priority column prio. Plain tables are named after the local name of the predicate IRI
 * in lower case (&lt;http://x#Professor&gt; is table professor); encoded tables keep the name
 * given by CQEncoder (t_&lt;key&gt;) and hold integer keys.
 * <p>
 * Every body atom selects all its columns, then its priority when priorities are used, so that
 * each row rebuilds the assertions it was computed from (see getCauseMask).
 */
public class CQ2SQL {

	private final boolean usePriority;
	private final boolean eval;
	private final boolean encoded;

	private int numOfColumns;
	private Map<Atom, List<Integer>> causeMask;
	private List<Integer> selectAnsVars;

	/**
	 * @param usePriority select the priority of each assertion
	 * @param eval the query is evaluated for answers (the columns of the head variables are
	 *        recorded), not only for the assertions it matches
	 * @param encoded the query is over the encoded tables
	 */
	public CQ2SQL(boolean usePriority, boolean eval, boolean encoded) {
		this.usePriority = usePriority;
		this.eval = eval;
		this.encoded = encoded;
	}

	public String getQuery(Clause query) {
		// Rebuilt on every call, so the getters describe only the last query. Maps returned by
		// earlier calls are left as they were.
		causeMask = new LinkedHashMap<Atom, List<Integer>>();
		selectAnsVars = new ArrayList<Integer>();
		List<String> select = new ArrayList<String>();
		List<String> from = new ArrayList<String>();
		List<String> where = new ArrayList<String>();
		Map<String, String> varColumn = new HashMap<String, String>();
		Map<String, Integer> varIndex = new HashMap<String, Integer>();
		// For p(X, Y), q(Y) with priorities this gives: SELECT DISTINCT a0.s, a0.o, a0.prio, a1.s,
		// a1.prio FROM "p" a0, "q" a1 WHERE a1.s = a0.o. The cause mask is p → [1, 2, 3], q → [4,
		// 5].
		int i = 0;
		for (Atom a : query.getBody()) {
			// Aliases follow body order, so a predicate used twice gets one table reference per
			// atom.
			String alias = "a" + i++;
			from.add(quote(tableName(a.getPredicate())) + " " + alias);
			List<Integer> cols = new ArrayList<Integer>();
			List<String> terms = a.getTerms();
			for (int k = 0; k < terms.size(); k++) {
				// The first term maps to column s and every later term to o.
				String col = alias + "." + (k == 0 ? "s" : "o");
				select.add(col);
				// This is the 1-based JDBC index of the column just added.
				cols.add(select.size());
				String t = terms.get(k);
				// A constant filters its column. A repeated variable is joined to the column of
				// its first occurrence, and answers read that column.
				if (!Atom.isVariable(t))
					where.add(col + " = " + literal(t));
				else if (varColumn.containsKey(t))
					where.add(col + " = " + varColumn.get(t));
				else {
					varColumn.put(t, col);
					varIndex.put(t, select.size());
				}
			}
			if (usePriority) {
				select.add(alias + ".prio");
				cols.add(select.size());
			}
			causeMask.put(a, cols);
		}
		if (eval) {
			for (String t : query.getHead().getTerms()) {
				Integer col = varIndex.get(t);
				// A head constant is selected as a literal column. A head variable missing from
				// the body is rejected.
				if (col == null) {
					if (Atom.isVariable(t))
						throw new IllegalArgumentException("Head variable " + t + " not in the body of " + query);
					select.add(literal(t));
					col = select.size();
				}
				selectAnsVars.add(col);
			}
		}
		numOfColumns = select.size();
		// DISTINCT drops rows that repeat the same assertions and answers.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT ").append(String.join(", ", select))
				.append(" FROM ").append(String.join(", ", from));
		// A query with no constants and no repeated variables has no WHERE.
		if (!where.isEmpty())
			sql.append(" WHERE ").append(String.join(" AND ", where));
		return sql.toString();
	}

	/** Number of columns selected by the last query built. */
	public int getnumOfcolumns() {
		return numOfColumns;
	}

	/**
	 * For each body atom of the last query built, the JDBC column indexes of its terms in order,
	 * followed by the index of its priority when priorities are used.
	 */
	public Map<Atom, List<Integer>> getCauseMask() {
		return causeMask;
	}

	/** For each head term of the last query built (when eval), its JDBC column index. */
	public List<Integer> getselectansvars() {
		return selectAnsVars;
	}

	/**
	 * Table of a predicate: for encoded queries the predicate itself, otherwise the local name of
	 * the IRI (after the last '#' or '/') in lower case.
	 */
	public String tableName(String predicate) {
		if (encoded)
			return predicate;
		String p = predicate;
		if (p.startsWith("<") && p.endsWith(">"))
			p = p.substring(1, p.length() - 1);
		int cut = Math.max(p.lastIndexOf('#'), p.lastIndexOf('/'));
		return p.substring(cut + 1).toLowerCase();
	}

	private static String quote(String identifier) {
		// Embedded double quotes are doubled. A quoted name keeps its case.
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * A constant as SQL: an integer key for encoded queries, otherwise a string literal with its
	 * quotes doubled.
	 */
	private String literal(String constant) {
		if (encoded)
			return String.valueOf(Integer.parseInt(constant));
		return "'" + constant.replace("'", "''") + "'";
	}
}
