/*
 * Builds min/max statistics for only the constants that occur in a given set of conjunctive
 * queries, reading them from an encoded triple table and from per-term statistics tables. The
 * constructor derives the six statistics table names from a prefix, term letters and a suffix,
 * runs init, and closes the connection in all cases, so every query runs during construction. init
 * walks each triple pattern. A first switch skips patterns whose values are already stored, and a
 * second switch runs the matching query through getStats and writes distinctValues, minValues,
 * maxValues, frequencies and frequencies2. Global cardinality and distinct counts are then read
 * again at the end.
 */
package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.TripleTermEnum;
import fr.inria.oak.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MinMaxStaticSummary class implementation. Implements {@link MinMaxSummary}
 * supporting only required statistics and values
 */
public class MinMaxStaticSummary extends MinMaxSummary {

	/**
	 * Used only while the constructor runs; it is closed in the constructor's finally block, so
	 * getStats cannot be used afterwards.
	 */
	private final Connection conn;

	/**
	 * Full triple table, read only by tripleStatsQuery when a pattern has no constant.
	 */
	private final String encodedTriplesTableName;
	private final String sStatisticsTableName;
	private final String pStatisticsTableName;
	private final String oStatisticsTableName;
	private final String spStatisticsTableName;
	private final String poStatisticsTableName;
	private final String soStatisticsTableName;

	/**
	 * Constructor for {@link MinMaxStaticSummary}. Initializes and warms up
	 * data structures used by {@link MinMaxStaticSummary}, then closes the
	 * connection.
	 * 
	 * @param conn
	 * @param encodedTriplesTableName
	 * @param statisticsTableNamePrefix
	 * @param statisticsTableNameSuffix
	 * @param queries
	 */
	public MinMaxStaticSummary(final Connection conn,
			final String encodedTriplesTableName,
			final String statisticsTableNamePrefix,
			final String statisticsTableNameSuffix,
			final Collection<? extends ConjunctiveQuery> queries) {
		super();
		this.conn = conn;
		this.encodedTriplesTableName = encodedTriplesTableName;
		// Each name is prefix + term letters + suffix; for example prefix "st_" and suffix "_x"
		// give "st_s_x", "st_sp_x" and so on.
		this.sStatisticsTableName = statisticsTableNamePrefix + "s"
				+ statisticsTableNameSuffix;
		this.pStatisticsTableName = statisticsTableNamePrefix + "p"
				+ statisticsTableNameSuffix;
		this.oStatisticsTableName = statisticsTableNamePrefix + "o"
				+ statisticsTableNameSuffix;
		this.spStatisticsTableName = statisticsTableNamePrefix + "sp"
				+ statisticsTableNameSuffix;
		this.poStatisticsTableName = statisticsTableNamePrefix + "po"
				+ statisticsTableNameSuffix;
		this.soStatisticsTableName = statisticsTableNamePrefix + "so"
				+ statisticsTableNameSuffix;
		// The finally block closes the connection even when init throws, and that exception still
		// leaves the constructor.
		try {
			init(queries);
		} finally {
			DatabaseUtils.tryClose(conn);
		}
	}

	/**
	 * Order matters: initial distinct counts, then the per-pattern loop, then the final global
	 * counts, which overwrite anything the loop wrote to those fields.
	 */
	private void init(final Collection<? extends ConjunctiveQuery> queries) {
		// These three maps are replaced with empty ones; frequencies and frequencies2 are used as
		// inherited from the superclass.
		this.distinctValues = new HashMap<String, Double>();
		this.maxValues = new HashMap<String, Double>();
		this.minValues = new HashMap<String, Double>();

		// tripleStatsQuery reads ten columns in a fixed order; the positions 0..9 are relied on in case NONE below.
		String tripleStatsQuery = "SELECT COUNT(*), COUNT(DISTINCT s), MIN(s), MAX(s), COUNT(DISTINCT p), MIN(p), MAX(p),"
				+ "COUNT(DISTINCT o), MIN(o), MAX(o) FROM "
				+ this.encodedTriplesTableName;
		String distinctSubjectsQuery = "SELECT COUNT(s) FROM " + this.sStatisticsTableName;
		String distinctPropertiesQuery = "SELECT COUNT(p) FROM " + this.pStatisticsTableName;
		String distinctObjectsQuery = "SELECT COUNT(o) FROM " + this.oStatisticsTableName;
		String subjectStatsQuery = "SELECT cnt, distp, disto, pmin, pmax, omin, omax FROM "
				+ this.sStatisticsTableName + " WHERE s = ?";
		String propertyStatsQuery = "SELECT cnt, dists, disto, smin, smax, omin, omax FROM "
				+ this.pStatisticsTableName + " WHERE p = ?";
		String objectStatsQuery = "SELECT cnt, dists, distp, smin, smax, pmin, pmax FROM "
				+ this.oStatisticsTableName + " WHERE o = ?";
		String subjectPropertyStatsQuery = "SELECT cnt, omin, omax FROM " + this.spStatisticsTableName
				+ " WHERE s = ? AND p = ?";
		String propertyObjectStatsQuery = "SELECT cnt, smin, smax FROM " + this.poStatisticsTableName
				+ " WHERE p = ? AND o = ?";
		String subjectObjectStatsQuery = "SELECT cnt, pmin, pmax FROM " + this.soStatisticsTableName
				+ " WHERE s = ? AND o = ?";
		// The dataset cardinality is taken as the sum of the per-property counts, not as a count
		// of rows in the triple table.
		String cardinalityQuery = "SELECT SUM(cnt) FROM " + this.pStatisticsTableName;

		// Declared outside the loops and set only in the first switch. c2 is assigned only in the
		// two-constant cases, which are the only cases that read it.
		Constant c1 = null;
		Constant c2 = null;
		Map<ConstantOnTerm, Double> freq = null;
		// These three distinct counts are read up front and then replaced by tripleStatsQuery's counts if a
		// pattern without constants is met.
		List<Double> stats = getStats(distinctSubjectsQuery);
		// An aggregate without GROUP BY returns one row, so index 0 exists. The key is the bare
		// term name, the form read by getMin(term) and getMax(term).
		distinctValues.put(String.valueOf(TripleTermEnum.SUBJECT),
				stats.get(0));
		stats = getStats(distinctPropertiesQuery);
		distinctValues.put(String.valueOf(TripleTermEnum.PROPERTY),
				stats.get(0));
		stats = getStats(distinctObjectsQuery);
		distinctValues.put(String.valueOf(TripleTermEnum.OBJECT), stats.get(0));

		for (final ConjunctiveQuery query : queries) {
			for (final TriplePattern p : query.getTriplePatterns()) {
				ConstantOnTerm cot1 = null;
				ConstantOnTerm cot2 = null;
				// Case labels combine flags with |, so a pattern with constants in two positions
				// matches the OR'd label. A value with no case falls through both switches and
				// stores nothing.
				final int constantPositions = ConstantPosition.getConstantPosition(
						p).val();
				switch (constantPositions) {
				case ConstantPosition.NONE:
					// datasetCardinality is nonzero once tripleStatsQuery has run, so the global row is read
					// only once.
					if (datasetCardinality != 0) {
						continue;
					}
					break;
				case ConstantPosition.SUBJECT:
					c1 = (Constant) p.subject;
					cot1 = new ConstantOnTerm(c1.value, TripleTermEnum.SUBJECT);
					// Keys pair a value with its term, so the same value as subject and as object
					// are cached separately.
					if (frequencies.containsKey(cot1)) {
						continue;
					}
					break;
				case ConstantPosition.PROPERTY:
					c1 = (Constant) p.property;
					cot1 = new ConstantOnTerm(c1.value,
							TripleTermEnum.PROPERTY);
					if (frequencies.containsKey(cot1)) {
						continue;
					}
					break;
				case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
					c1 = (Constant) p.subject;
					c2 = (Constant) p.property;
					cot1 = new ConstantOnTerm(c1.value, TripleTermEnum.SUBJECT);
					cot2 = new ConstantOnTerm(c2.value,
							TripleTermEnum.PROPERTY);
					// A pair is skipped only when cot1 also has a single-constant entry in
					// frequencies. The pair cases themselves never write frequencies, so a pair is
					// queried again until a pattern with cot1 alone has been seen.
					if (frequencies.get(cot1) != null
							&& frequencies2.get(cot1) != null
							&& frequencies2.get(cot1).get(cot2) != null) {
						continue;
					}
					break;
				case ConstantPosition.OBJECT:
					c1 = (Constant) p.object;
					cot1 = new ConstantOnTerm(c1.value, TripleTermEnum.OBJECT);
					if (frequencies.containsKey(cot1)) {
						continue;
					}
					break;
				case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
					c1 = (Constant) p.subject;
					c2 = (Constant) p.object;
					cot1 = new ConstantOnTerm(c1.value, TripleTermEnum.SUBJECT);
					cot2 = new ConstantOnTerm(c2.value, TripleTermEnum.OBJECT);
					if (frequencies.get(cot1) != null
							&& frequencies2.get(cot1) != null
							&& frequencies2.get(cot1).get(cot2) != null) {
						continue;
					}
					break;
				case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
					c1 = (Constant) p.property;
					c2 = (Constant) p.object;
					cot1 = new ConstantOnTerm(c1.value,
							TripleTermEnum.PROPERTY);
					cot2 = new ConstantOnTerm(c2.value, TripleTermEnum.OBJECT);
					if (frequencies.get(cot1) != null
							&& frequencies2.get(cot1) != null
							&& frequencies2.get(cot1).get(cot2) != null) {
						continue;
					}
					break;
				}
				// Runs only for patterns the first switch did not skip, using the c1, c2, cot1 and
				// cot2 it set.
				switch (constantPositions) {
				case ConstantPosition.NONE:
					stats = getStats(tripleStatsQuery);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					// If the triple table is empty this stays 0, so every later pattern without
					// constants runs tripleStatsQuery again.
					datasetCardinality = stats.get(0);

					distinctValues.put(String.valueOf(TripleTermEnum.SUBJECT),
							stats.get(1));
					minValues.put(String.valueOf(TripleTermEnum.SUBJECT),
							stats.get(2));
					maxValues.put(String.valueOf(TripleTermEnum.SUBJECT),
							stats.get(3));
					distinctValues.put(
							String.valueOf(TripleTermEnum.PROPERTY),
							stats.get(4));
					minValues.put(String.valueOf(TripleTermEnum.PROPERTY),
							stats.get(5));
					maxValues.put(String.valueOf(TripleTermEnum.PROPERTY),
							stats.get(6));
					distinctValues.put(String.valueOf(TripleTermEnum.OBJECT),
							stats.get(7));
					minValues.put(String.valueOf(TripleTermEnum.OBJECT),
							stats.get(8));
					maxValues.put(String.valueOf(TripleTermEnum.OBJECT),
							stats.get(9));

					break;
				case ConstantPosition.SUBJECT:
					// A subject with no statistics row yields an empty list, which zerofill turns
					// into zeros, so an unknown constant is recorded with frequency 0.
					stats = getStats(subjectStatsQuery, c1.value);
					if (stats.size() == 0) {
						zerofill(stats, 7);
					}
					// subjectStatsQuery columns: 0 cnt, 1 distp, 2 disto, 3 pmin, 4 pmax, 5 omin, 6 omax.
					frequencies.put(cot1, stats.get(0));

					// The key is the term name, "|" and cot1's string form, the same string
					// getMin(term, key) and getMax(term, key) build.
					distinctValues.put(
							String.valueOf(TripleTermEnum.PROPERTY) + "|"
									+ cot1, stats.get(1));
					minValues.put(String.valueOf(TripleTermEnum.PROPERTY)
							+ "|" + cot1, stats.get(3));
					maxValues.put(String.valueOf(TripleTermEnum.PROPERTY)
							+ "|" + cot1, stats.get(4));

					distinctValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(2));
					minValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(5));
					maxValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(6));

					break;

				case ConstantPosition.PROPERTY:

					stats = getStats(propertyStatsQuery, c1.value);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					// propertyStatsQuery columns: 0 cnt, 1 dists, 2 disto, 3 smin, 4 smax, 5 omin, 6 omax, hence
					// the out of order indexes below.
					frequencies.put(cot1, stats.get(0));

					distinctValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(1));
					minValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(3));
					maxValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(4));

					distinctValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(2));
					minValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(5));
					maxValues.put(
							String.valueOf(TripleTermEnum.OBJECT) + "|" + cot1,
							stats.get(6));

					break;

				case ConstantPosition.SUBJECT | ConstantPosition.PROPERTY:
					stats = getStats(subjectPropertyStatsQuery, c1.value, c2.value);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					// frequencies2 is two-level: the outer key is the first constant and the inner
					// key is the second. An existing inner map is reused, so earlier pairs with
					// the same first constant are kept.
					freq = frequencies2.get(cot1);
					if (freq == null) {
						freq = new HashMap<ConstantOnTerm, Double>();
					}
					freq.put(cot2, stats.get(0));
					frequencies2.put(cot1, freq);

					// subjectPropertyStatsQuery returns only cnt, omin, omax, so index 0 (cnt) is also stored as the
					// distinct count.
					distinctValues.put(String.valueOf(TripleTermEnum.OBJECT)
							+ "|" + cot1 + "|" + cot2, stats.get(0));
					minValues.put(String.valueOf(TripleTermEnum.OBJECT) + "|"
							+ cot1 + "|" + cot2, stats.get(1));
					maxValues.put(String.valueOf(TripleTermEnum.OBJECT) + "|"
							+ cot1 + "|" + cot2, stats.get(2));
					break;

				case ConstantPosition.OBJECT:
					stats = getStats(objectStatsQuery, c1.value);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					// objectStatsQuery columns: 0 cnt, 1 dists, 2 distp, 3 smin, 4 smax, 5 pmin, 6 pmax.
					frequencies.put(cot1, stats.get(0));

					distinctValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(1));
					minValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(3));
					maxValues.put(
							String.valueOf(TripleTermEnum.SUBJECT) + "|" + cot1,
							stats.get(4));

					distinctValues.put(
							String.valueOf(TripleTermEnum.PROPERTY) + "|"
									+ cot1, stats.get(2));
					minValues.put(String.valueOf(TripleTermEnum.PROPERTY)
							+ "|" + cot1, stats.get(5));
					maxValues.put(String.valueOf(TripleTermEnum.PROPERTY)
							+ "|" + cot1, stats.get(6));
					break;

				case ConstantPosition.SUBJECT | ConstantPosition.OBJECT:
					stats = getStats(subjectObjectStatsQuery, c1.value, c2.value);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					freq = frequencies2.get(cot1);
					if (freq == null) {
						freq = new HashMap<ConstantOnTerm, Double>();
					}
					freq.put(cot2, stats.get(0));
					frequencies2.put(cot1, freq);

					// In the subject–object case the statistics describe the property position.
					distinctValues.put(String.valueOf(TripleTermEnum.PROPERTY)
							+ "|" + cot1 + "|" + cot2, stats.get(0));
					minValues.put(String.valueOf(TripleTermEnum.PROPERTY) + "|"
							+ cot1 + "|" + cot2, stats.get(1));
					maxValues.put(String.valueOf(TripleTermEnum.PROPERTY) + "|"
							+ cot1 + "|" + cot2, stats.get(2));
					break;

				case ConstantPosition.PROPERTY | ConstantPosition.OBJECT:
					stats = getStats(propertyObjectStatsQuery, c1.value, c2.value);
					if (stats.size() == 0) {
						zerofill(stats, 10);
					}
					freq = frequencies2.get(cot1);
					if (freq == null) {
						freq = new HashMap<ConstantOnTerm, Double>();
					}
					freq.put(cot2, stats.get(0));
					frequencies2.put(cot1, freq);

					// In the property–object case the statistics describe the subject position.
					distinctValues.put(String.valueOf(TripleTermEnum.SUBJECT)
							+ "|" + cot1 + "|" + cot2, stats.get(0));
					minValues.put(String.valueOf(TripleTermEnum.SUBJECT) + "|"
							+ cot1 + "|" + cot2, stats.get(1));
					maxValues.put(String.valueOf(TripleTermEnum.SUBJECT) + "|"
							+ cot1 + "|" + cot2, stats.get(2));
					break;
				}
			}
		}

		// Runs after the loop and overwrites any cardinality or counts taken from tripleStatsQuery; the total is
		// the sum of per property counts, 0 when there is no row.
		stats = getStats(cardinalityQuery);
		// This replaces any cardinality set by tripleStatsQuery in the loop.
		datasetCardinality = (stats.size() == 0) ? 0 : stats.get(0);

		stats = getStats(distinctSubjectsQuery);
		// These fields differ from the distinctValues entries, which may hold tripleStatsQuery
		// counts from the loop.
		distinctSubjects = (stats.size() == 0) ? 0 : stats.get(0);

		stats = getStats(distinctPropertiesQuery);
		distinctProperties = (stats.size() == 0) ? 0 : stats.get(0);

		stats = getStats(distinctObjectsQuery);
		distinctObjects = (stats.size() == 0) ? 0 : stats.get(0);
	}

	/**
	 * Called only on an empty list, so inserting at index i appends. For example, n = 7 gives
	 * seven 0.0 values at indexes 0 to 6.
	 */
	private void zerofill(List<Double> stats, int n) {
		for (int i = 0; i < n; i++) {
			stats.add(i, 0D);
		}

	}

	/**
	 * Runs a statistics query and returns the columns of its first row.
	 * 
	 * @param q
	 *            sql query to be executed
	 * @param constants
	 *            constants to be bound to the {@link PreparedStatement}
	 * @return the first row's values as doubles, or an empty list if no row
	 */
	private List<Double> getStats(final String q, final String... constants) {
		// Stays empty when the query returns no row; callers check size() before indexing.
		List<Double> stats = new ArrayList<Double>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.conn.prepareStatement(q);

			int i = 1;
			for (String constant : constants) {
				// Constants are parsed as ints and bound to the ? parameters in order, starting at
				// 1. For example, "12" and "7" on subjectPropertyStatsQuery bind s = 12 and p = 7.
				// A non-numeric constant throws NumberFormatException, which the catch below does
				// not handle.
				stmt.setInt(i, Integer.parseInt(constant));
				i++;
			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				// The column count comes from metadata, so the same method serves the 1-, 3-, 7-
				// and 10-column queries. Under JDBC, getDouble returns 0 for SQL NULL, so MIN or
				// MAX over no rows reads as 0.
				final int columns = rs.getMetaData().getColumnCount();
				for (i = 1; i <= columns; i++) {
					stats.add(rs.getDouble(i));
				}
			}
		} catch (final SQLException e) {
			e.printStackTrace();
			// Every SQLException is printed and then rethrown as an unchecked
			// IllegalStateException with the original as its cause.
			throw new IllegalStateException(
					MinMaxStaticSummary.class
							+ " can only be used with dictionary encoding enabled",
					e);
		} finally {
			// The result set is closed before its statement, whether or not the query succeeded.
			DatabaseUtils.tryClose(rs);
			DatabaseUtils.tryClose(stmt);
		}
		return stats;
	}

}
