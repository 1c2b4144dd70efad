/*
 * Each tryClose overload closes one JDBC resource, skips null, and turns an SQLException into a
 * warning that holds only its message. The handlers call them in finally blocks, closing the
 * result set before the statement, so a failed close never hides the query's own exception.
 */
package fr.inria.oak.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Closes JDBC resources quietly: null is ignored, and a failure to close is only logged.
 */
public final class DatabaseUtils {

	private static final Logger log = Logger.getLogger(DatabaseUtils.class);

	private DatabaseUtils() {
	}

	public static void tryClose(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				log.warn("Cannot close the connection: " + e.getMessage());
			}
		}
	}

	/**
	 * Also closes PreparedStatements.
	 */
	public static void tryClose(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				log.warn("Cannot close the statement: " + e.getMessage());
			}
		}
	}

	public static void tryClose(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.warn("Cannot close the result set: " + e.getMessage());
			}
		}
	}
}
