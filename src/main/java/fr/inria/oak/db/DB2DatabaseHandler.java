/*
 * Extends DatabaseHandler for DB2. The two constructors pass the connection, and optionally a
 * Dictionary, to the base class. Only statement creation is specialised.
 */
package fr.inria.oak.db;

import fr.inria.oak.dictionary.Dictionary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB2DatabaseHandler extends DatabaseHandler {

    public DB2DatabaseHandler(Connection conn) {
        super(conn);
    }

    public DB2DatabaseHandler(Connection conn, Dictionary dictionary) {
        super(conn, dictionary);
    }

    /**
     * The result set is forward-only and read-only, and the caller's fetch size is passed to the
     * driver as a row-batch hint.
     */
    @Override public Statement createStatement(int fetchSize) throws SQLException {
        Statement stmt = conn.createStatement(
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setFetchSize(fetchSize);
        return stmt;
    }
}
