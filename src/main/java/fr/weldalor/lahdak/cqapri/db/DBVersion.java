package fr.weldalor.lahdak.cqapri.db;

import edu.raltarix.ivml.common.lp.Atom;

import fr.weldalor.lahdak.cqapri.cqa.MySet;
import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs the SQL built by CQ2SQL on the assertion tables and keeps what it finds.
 * <p>
 * An assertion is identified by a List: its predicate (as in the query atom: an IRI, or the
 * encoded table name t_&lt;key&gt;) followed by its values (strings, or integer keys when
 * encoded). Assertions found by conflict queries get ids 1, 2, ... (the conflict assertions
 * map); other assertions met in answer causes get the following ids. With repair, these ids are
 * kept for the whole run so that the answers of all queries share them.
 * <p>
 * With priorities (a larger prio value is a more reliable assertion), the conflict map links an
 * assertion only to the assertions it conflicts with that have the same or a greater priority.
 * A table that does not exist holds no assertion: its queries find nothing.
 */
public class DBVersion {

	private static final Logger log = Logger.getLogger(DBVersion.class);

	/** SQLState of PostgreSQL for a missing relation. */
	private static final String UNDEFINED_TABLE = "42P01";

	/**
	 * Static fields, so every instance and every connection uses the same credentials.
	 */
	public static String user;
	public static String password;

	/** Ids of all assertions met so far in the run, kept across queries when repairing. */
	private static Map<List, Integer> assertionsID = new HashMap<List, Integer>();

	private final String url;
	private final boolean usePriority;
	private final boolean encoded;
	private final boolean keepFullCauses;
	private Connection con;

	// preprocessing
	private Map<Integer, Set<Integer>> cnmap = new HashMap<Integer, Set<Integer>>();
	/**
	 * Insertion order keeps the self-conflicting ids in the order the rows found them.
	 */
	private Set<Integer> selfconflicting = new LinkedHashSet<Integer>();
	private Map<List, Integer> cassertions;

	// query answering
	private Map<List, Integer> ids;
	private int nextId;
	private Map<String, Integer> answerIds = new HashMap<String, Integer>();
	private Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
	private Map<Integer, List<Cause>> groupedCauses = new LinkedHashMap<Integer, List<Cause>>();
	/**
	 * Per answer, its causes keyed by their assertion set, so a row repeating a known set adds no
	 * new cause.
	 */
	private Map<Integer, Map<Set<Integer>, Cause>> causeByAssertions = new HashMap<Integer, Map<Set<Integer>, Cause>>();
	/**
	 * Keyed by Cause identity, because Cause does not override equals.
	 */
	private Map<Cause, Set<Integer>> groupedFullCauses = new HashMap<Cause, Set<Integer>>();

	/**
	 * For preprocessing: conflict queries.
	 */
	public DBVersion(String url, boolean usePriority, boolean encoded) {
		this.url = url;
		this.usePriority = usePriority;
		this.encoded = encoded;
		this.keepFullCauses = false;
		this.cassertions = new HashMap<List, Integer>();
	}

	/**
	 * For query answering.
	 * @param cassertions the conflict assertions map found by preprocessing
	 * @param explain, explainAfter, repair the causes keep all their assertions (full causes) only
	 *        when one of these is set
	 */
	public DBVersion(String url, Map<List, Integer> cassertions, boolean usePriority, boolean explain,
			boolean explainAfter, boolean repair, boolean encoded) {
		this.url = url;
		this.usePriority = usePriority;
		this.encoded = encoded;
		this.keepFullCauses = explain || explainAfter || repair;
		this.cassertions = cassertions;
		if (repair) {
			// With repair, this is the shared static map itself, so ids handed out here stay in
			// place for the queries that follow.
			ids = assertionsID;
		} else {
			// Without repair, this is a private copy, so ids added here reach neither cassertions
			// nor other instances.
			ids = new HashMap<List, Integer>(cassertions);
		}
		// New ids start after the largest id already present. Ids 1..5 give nextId 6, and an empty
		// map gives 1.
		nextId = 1;
		for (int id : ids.values())
			nextId = Math.max(nextId, id + 1);
	}

	public void createConnection() throws SQLException {
		con = DriverManager.getConnection(url, user, password);
	}

	public void closeConnection() throws SQLException {
		if (con != null)
			con.close();
		// Cleared so that a second close does nothing.
		con = null;
	}

	/**
	 * Runs a conflict query: the assertions of each row conflict pairwise; a row made of a single
	 * assertion makes it self-conflicting.
	 * @param causeMask per body atom, its columns then (with priorities) its priority column
	 */
	public void executeConflictQuery(String sql, Map<Atom, List<Integer>> causeMask) throws SQLException {
		// try-with-resources closes the statement and result set, even when the tolerated
		// missing-table error is thrown.
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				Map<Integer, Integer> prio = new LinkedHashMap<Integer, Integer>();
				for (Map.Entry<Atom, List<Integer>> e : causeMask.entrySet()) {
					Integer id = cassertions.get(assertion(rs, e.getKey(), e.getValue()));
					if (id == null) {
						// Ids are handed out as size + 1. They stay 1, 2, ... with no gaps as long
						// as this map is only filled here.
						id = cassertions.size() + 1;
						cassertions.put(assertion(rs, e.getKey(), e.getValue()), id);
					}
					List<Integer> cols = e.getValue();
					// With priorities, the last mask column of the atom is its priority. Without
					// them every assertion gets 0.
					prio.put(id, usePriority ? rs.getInt(cols.get(cols.size() - 1)) : 0);
				}
				// Two atoms of one row that name the same assertion also collapse into one entry,
				// so that row also counts as self-conflicting.
				if (prio.size() == 1) {
					// The self-link puts a self-conflicting assertion into cnmap even when it has
					// no other partner.
					int id = prio.keySet().iterator().next();
					selfconflicting.add(id);
					link(id, id);
				}
				// a is linked to b only when b's priority is at least a's. For example, with a at
				// 2 and b at 1, b links to a but a does not link to b. Without priorities all
				// values are 0, so every pair is linked both ways.
				for (Map.Entry<Integer, Integer> a : prio.entrySet())
					for (Map.Entry<Integer, Integer> b : prio.entrySet())
						if (!a.getKey().equals(b.getKey()) && b.getValue() >= a.getValue())
							link(a.getKey(), b.getKey());
			}
		} catch (SQLException e) {
			// Only a missing table is tolerated, and it counts as zero rows. Any other SQL error
			// propagates.
			if (!UNDEFINED_TABLE.equals(e.getSQLState()))
				throw e;
			log.debug("No table for " + sql + ": " + e.getMessage());
		}
	}

	private void link(int a, int b) {
		Set<Integer> s = cnmap.get(a);
		if (s == null)
			cnmap.put(a, s = new HashSet<Integer>());
		s.add(b);
	}

	/** The assertion of a body atom in the current row: its predicate, then its values. */
	private List<Object> assertion(ResultSet rs, Atom atom, List<Integer> cols) throws SQLException {
		List<Object> l = new ArrayList<Object>();
		l.add(atom.getPredicate());
		// With priorities the last column is left out, so the priority never becomes part of the
		// assertion's identity.
		int n = usePriority ? cols.size() - 1 : cols.size();
		for (int k = 0; k < n; k++)
			l.add(encoded ? (Object) rs.getInt(cols.get(k)) : rs.getString(cols.get(k)));
		return l;
	}

	/**
	 * @return for each assertion in a conflict, the assertions it conflicts with (see the class
	 *         comment for priorities), or null if no conflict was found
	 */
	public Map<Integer, Set<Integer>> getcnmap() {
		// Returns null, not an empty map, when no conflict was found.
		return cnmap.isEmpty() ? null : cnmap;
	}

	public Set<Integer> getselfconflicting() {
		return selfconflicting;
	}

	/** @return the id of each assertion found in a conflict */
	public Map<List, Integer> getConfAssertionsMap() {
		return cassertions;
	}

	/**
	 * Starts the ids of the run from the conflict assertions, so that the answers of all queries
	 * (for repair) number their assertions the same way.
	 */
	public void copyConflictAssertionsIDMapToAssertionsID() {
		// Clearing first drops the ids of any earlier run before the conflict ids are copied in.
		assertionsID.clear();
		assertionsID.putAll(cassertions);
	}

	/**
	 * Runs a rewriting: each row gives an answer (the values of the head columns, each preceded
	 * by a space) and a cause (the assertions of the row). A cause met again for the same answer
	 * is kept once.
	 */
	public void executeQueryR(String sql, int numOfColumns, Map<Atom, List<Integer>> causeMask,
			List<Integer> selectAnsVars) throws SQLException {
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// A result with the wrong column count would misplace the mask indexes, so it fails
			// instead of being read.
			if (rs.getMetaData().getColumnCount() != numOfColumns)
				throw new SQLException("Expected " + numOfColumns + " columns from " + sql);
			while (rs.next()) {
				StringBuilder ans = new StringBuilder();
				for (int col : selectAnsVars)
					ans.append(' ').append(rs.getString(col));
				Integer answer = answerIds.get(ans.toString());
				if (answer == null) {
					// Answer ids are 1, 2, ... in order of first appearance. The linked maps keep
					// that order for getanswers and getgroupedCauses.
					answer = answerIds.size() + 1;
					answerIds.put(ans.toString(), answer);
					answers.put(answer, ans.toString());
					groupedCauses.put(answer, new ArrayList<Cause>());
					causeByAssertions.put(answer, new HashMap<Set<Integer>, Cause>());
				}
				Set<Integer> conflicting = new HashSet<Integer>();
				Set<Integer> full = new MySet<Integer>();
				for (Map.Entry<Atom, List<Integer>> e : causeMask.entrySet()) {
					List<Object> a = assertion(rs, e.getKey(), e.getValue());
					// An assertion found in a conflict keeps its conflict id. Any other assertion
					// gets an id only when full causes are kept; otherwise id stays null and is
					// never used.
					Integer id = cassertions.get(a);
					if (id != null)
						conflicting.add(id);
					else if (keepFullCauses) {
						id = ids.get(a);
						if (id == null)
							ids.put(a, id = nextId++);
					}
					if (keepFullCauses)
						full.add(id);
				}
				// Without full causes, rows that differ only in assertions outside conflicts
				// collapse into one cause. For example, {3, x} and {3, y} both give {3}.
				Set<Integer> key = keepFullCauses ? full : conflicting;
				if (!causeByAssertions.get(answer).containsKey(key)) {
					// The Cause holds only the conflicting ids, even when full causes are kept.
					// The full set is kept in groupedFullCauses.
					Cause c = new Cause(conflicting);
					causeByAssertions.get(answer).put(key, c);
					groupedCauses.get(answer).add(c);
					if (keepFullCauses)
						groupedFullCauses.put(c, full);
				}
			}
		} catch (SQLException e) {
			if (!UNDEFINED_TABLE.equals(e.getSQLState()))
				throw e;
			log.debug("No table for " + sql + ": " + e.getMessage());
		}
	}

	/** @return for each answer id, its number of causes */
	public Map<Integer, Integer> getInitialNumOfCauses() {
		Map<Integer, Integer> m = new HashMap<Integer, Integer>();
		for (Map.Entry<Integer, List<Cause>> e : groupedCauses.entrySet())
			m.put(e.getKey(), e.getValue().size());
		return m;
	}

	/**
	 * Keeps only the minimal causes of each answer: a cause whose assertions strictly include
	 * those of another cause of the answer is removed.
	 */
	public void removeNonMinCause() {
		// Each answer's causes are reduced on their own; causes of different answers are never
		// compared.
		for (List<Cause> causes : groupedCauses.values()) {
			for (Iterator<Cause> it = causes.iterator(); it.hasNext();) {
				Cause c = it.next();
				Set<Integer> sc = assertionsOf(c);
				for (Cause d : causes) {
					Set<Integer> sd = assertionsOf(d);
					// Equal sets never remove each other, since the size must be strictly larger.
					// Dropping c loses nothing for later checks, because any cause that strictly
					// includes c also strictly includes d.
					if (d != c && sc.size() > sd.size() && sc.containsAll(sd)) {
						it.remove();
						// Keeps groupedFullCauses limited to causes that are still listed.
						groupedFullCauses.remove(c);
						break;
					}
				}
			}
		}
	}

	private Set<Integer> assertionsOf(Cause c) {
		// With full causes, minimality is judged on all assertions; otherwise only on the
		// conflicting ids.
		return keepFullCauses ? groupedFullCauses.get(c) : c.getAssertions();
	}

	public Map<Integer, List<Cause>> getgroupedCauses() {
		return groupedCauses;
	}

	/** @return the answers by id; an answer is its values, each preceded by a space */
	public Map<Integer, String> getanswers() {
		return answers;
	}

	/** @return all the assertion ids of each cause (empty unless full causes are kept) */
	public Map<Cause, Set<Integer>> getgroupedFullCauses() {
		return groupedFullCauses;
	}

	/** @return each known assertion by id */
	public Map<Integer, List> getIDassertionsMap() {
		Map<Integer, List> m = new HashMap<Integer, List>();
		for (Map.Entry<List, Integer> e : ids.entrySet())
			m.put(e.getValue(), e.getKey());
		// Conflict assertions are written last, so they win if an id appears in both maps.
		for (Map.Entry<List, Integer> e : cassertions.entrySet())
			m.put(e.getValue(), e.getKey());
		return m;
	}
}
