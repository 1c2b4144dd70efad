package fr.inria.oak.db;

import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs and times SQL statements over one connection, which the handler owns. The optional
 * dictionary decodes encoded results; each engine says how statements are created for streaming
 * reads.
 */
public abstract class DatabaseHandler {

	protected Connection conn;

	/** Decodes the integer keys of encoded results; null when none was given. */
	protected final Dictionary dictionary;

	public DatabaseHandler(Connection conn) {
		this(conn, null);
	}

	public DatabaseHandler(Connection conn, Dictionary dictionary) {
		this.conn = conn;
		this.dictionary = dictionary;
	}

	/**
	 * Creates a statement that reads results in batches of fetchSize rows.
	 */
	public abstract Statement createStatement(int fetchSize) throws SQLException;

	/**
	 * Number of projected fields of the given query.
	 */
	public int getNumberOfSelectedFields(String query) {
		// Subclasses may override this. The timing methods call it to decide how many columns of
		// each row to read.
		return getSqlQueryNumberOfSelectedFields(query);
	}

	/**
	 * Number of fields projected by the outer SELECT of an SQL query: the items between the first
	 * SELECT and its FROM that stand outside parentheses and quotes, so "WITH v AS (SELECT a, b
	 * FROM t) SELECT v.a, COUNT(*) FROM v" gives 2. A query without SELECT gives 0.
	 */
	public static int getSqlQueryNumberOfSelectedFields(String query) {
		// fields stays 0 until the outer SELECT is seen. After that it counts the items so far,
		// which is the commas plus one.
		int depth = 0;
		int fields = 0;
		int i = 0;
		int n = query.length();
		while (i < n) {
			char c = query.charAt(i);
			// A quoted string is skipped whole, so 'a, b' adds no field. An unclosed quote ends
			// the scan.
			if (c == '\'' || c == '"') {
				int end = query.indexOf(c, i + 1);
				i = end < 0 ? n : end + 1;
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && Character.isLetter(c)) {
				// Only words at depth 0 count, so a SELECT or FROM inside a subquery or WITH
				// clause is ignored. Digits and underscores continue a word, so from_date is not
				// FROM.
				int end = i;
				while (end < n && (Character.isLetterOrDigit(query.charAt(end)) || query.charAt(end) == '_')) {
					end++;
				}
				String word = query.substring(i, end);
				if (fields == 0 && word.equalsIgnoreCase("SELECT")) {
					fields = 1;
				} else if (fields > 0 && word.equalsIgnoreCase("FROM")) {
					return fields;
				}
				i = end;
				continue;
			} else if (depth == 0 && c == ',' && fields > 0) {
				fields++;
			}
			i++;
		}
		// When no FROM follows, the items up to the end count: SELECT 1, 2 gives 2.
		return fields;
	}

	/**
	 * Runs the query and counts its rows.
	 */
	public int getStatementResultsCount(String query, int fetchSize) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			stmt = createStatement(fetchSize);
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				count++;
			}
		} finally {
			DatabaseUtils.tryClose(rs);
			DatabaseUtils.tryClose(stmt);
		}
		return count;
	}

	/**
	 * Time to run the query and read all its rows; with fetchAttributes every selected field of
	 * every row is read too.
	 */
	public long getStatementExecutionTimeInMilliseconds(String query, int fetchSize, boolean fetchAttributes)
			throws SQLException {
		// The field count is only computed when attributes are read.
		return getStatementExecutionTimeInMilliseconds(query, fetchSize, fetchAttributes,
				fetchAttributes ? getNumberOfSelectedFields(query) : 0);
	}

	/**
	 * Time to run the query and read all its rows; with fetchAttributes the first
	 * numberOfSelectedFields fields of every row are read too.
	 */
	public long getStatementExecutionTimeInMilliseconds(String query, int fetchSize, boolean fetchAttributes,
			int numberOfSelectedFields) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		long start;
		try {
			stmt = createStatement(fetchSize);
			// The clock starts after the statement is created. Execution, row reading and closing
			// in finally are timed.
			start = System.currentTimeMillis();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				if (fetchAttributes) {
					for (int i = 1; i <= numberOfSelectedFields; i++) {
						// The value is discarded; only the time to read it matters.
						rs.getString(i);
					}
				}
			}
		} finally {
			DatabaseUtils.tryClose(rs);
			DatabaseUtils.tryClose(stmt);
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * Time to run a statement that returns no rows (insert, update, delete, DDL).
	 */
	public long getManipulationStatementExecutionTimeInMilliseconds(String query) throws SQLException {
		Statement stmt = null;
		long start;
		try {
			// No fetch size is set, because the statement returns no rows to stream.
			stmt = conn.createStatement();
			start = System.currentTimeMillis();
			stmt.execute(query);
		} finally {
			DatabaseUtils.tryClose(stmt);
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * Time to run the query and decode, through the dictionary, every selected field of every row.
	 */
	public long getStatementExecutionAndResultsDecodeTimeInMilliseconds(String query, int fetchSize)
			throws SQLException, DictionaryException, InexistentKeyException {
		return getStatementExecutionAndResultsDecodeTimeInMilliseconds(query, fetchSize,
				getNumberOfSelectedFields(query));
	}

	/**
	 * Time to run the query and decode, through the dictionary, the first numberOfSelectedFields
	 * fields (integer keys) of every row.
	 */
	public long getStatementExecutionAndResultsDecodeTimeInMilliseconds(String query, int fetchSize,
			int numberOfSelectedFields) throws SQLException, DictionaryException, InexistentKeyException {
		Statement stmt = null;
		ResultSet rs = null;
		long start;
		try {
			stmt = createStatement(fetchSize);
			start = System.currentTimeMillis();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				for (int i = 1; i <= numberOfSelectedFields; i++) {
					// Every field must hold an integer key of the dictionary given at
					// construction.
					dictionary.getValue(rs.getInt(i));
				}
			}
		} finally {
			DatabaseUtils.tryClose(rs);
			DatabaseUtils.tryClose(stmt);
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * Closes the connection.
	 */
	public void close() {
		// A failure to close is only logged.
		DatabaseUtils.tryClose(conn);
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}
}
