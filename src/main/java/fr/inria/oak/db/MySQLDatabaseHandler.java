/*
 * Extends DatabaseHandler for MySQL. It differs from its siblings only in how it configures the
 * statements it creates for reading results.
 */
package fr.inria.oak.db;

import fr.inria.oak.dictionary.Dictionary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLDatabaseHandler extends DatabaseHandler {

    public MySQLDatabaseHandler(Connection conn) {
        super(conn);
    }

    public MySQLDatabaseHandler(Connection conn, Dictionary dictionary) {
        super(conn, dictionary);
    }

    @Override public Statement createStatement(int fetchSize) throws SQLException {
        Statement stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // The fetchSize argument is not used here. With a forward-only, read-only statement,
        // Integer.MIN_VALUE makes MySQL Connector/J stream rows one at a time instead of buffering
        // the whole result.
        stmt.setFetchSize(Integer.MIN_VALUE);
        return stmt;
    }
}
