package fr.inria.oak.db;

import com.google.common.base.CharMatcher;

import fr.inria.oak.dictionary.Dictionary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handler for Virtuoso connections. It overrides how projected fields are counted.
 */
public class VirtuosoDatabaseHandler extends DatabaseHandler {

    public VirtuosoDatabaseHandler(Connection conn) {
        super(conn);
    }

    public VirtuosoDatabaseHandler(Connection conn, Dictionary dictionary) {
        super(conn, dictionary);
    }

    /**
     * Get the number of projected fields in the select statement of the given sql query.
     * 
     * @param query               sql query
     * @return                    the number of projected fields in the select statement of the given sql query.
     */
    @Override public int getNumberOfSelectedFields(String query) {
        // Upper-casing makes the keyword search case-insensitive. The query must contain "SELECT "
        // before " FROM ", otherwise indexOf returns -1 and substring throws.
        String upperCaseSqlQuery = query.toUpperCase();
        String attributes = upperCaseSqlQuery.substring(
                upperCaseSqlQuery.indexOf("SELECT "), upperCaseSqlQuery.indexOf(" FROM "));
        // Counts '?' characters in the projection. For "select ?a ?b from t" the result is 2.
        return CharMatcher.is('?').countIn(attributes);
    }

    /**
     * Forward-only, read-only statement so results are fetched in batches of fetchSize rows.
     */
    @Override public Statement createStatement(int fetchSize) throws SQLException {
        Statement stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setFetchSize(fetchSize);
        return stmt;
    }
}
