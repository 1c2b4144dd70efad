/*
 * Extends DatabaseHandler for PostgreSQL. The constructors delegate to the base class, and
 * statements are forward-only and read-only with the caller's fetch size.
 */
package fr.inria.oak.db;

import fr.inria.oak.dictionary.Dictionary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PostgresDatabaseHandler extends DatabaseHandler {

    public PostgresDatabaseHandler(Connection conn) {
        super(conn);
    }

    public PostgresDatabaseHandler(Connection conn, Dictionary dictionary) {
        super(conn, dictionary);
    }

    @Override public Statement createStatement(int fetchSize) throws SQLException {
        Statement stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setFetchSize(fetchSize);
        return stmt;
    }
}
