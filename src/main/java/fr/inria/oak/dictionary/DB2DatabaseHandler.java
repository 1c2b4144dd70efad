/*
 * Adds SQL for a key/value dictionary table to the DB2 handler. Each method builds its text from
 * the table name given at construction, either as a PreparedStatement on the inherited connection
 * or as a plain string. selectStatement feeds BerkeleyDBDictionaryLoader, which reads column 1 as
 * the int key and column 2 as the string value.
 */
package fr.inria.oak.dictionary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DB2DatabaseHandler extends fr.inria.oak.db.DB2DatabaseHandler implements DatabaseHandler {

    /** The dictionary table name.*/
    private final String dictionaryTableName;

    /**
     * The table name is concatenated into every statement as written, so it must already be a
     * valid DB2 table reference.
     */
    public DB2DatabaseHandler(Connection conn, String dictionaryTableName) {
        super(conn);
        this.dictionaryTableName = dictionaryTableName;
    }

    /**
     * Callers bind the value string as parameter 1; getValuePreparedStatement mirrors this by
     * binding the key.
     */
    @Override public PreparedStatement getKeyPreparedStatement() throws SQLException {
        return conn.prepareStatement(
                new StringBuilder("SELECT key FROM ").append(dictionaryTableName).append(" WHERE value = ?").toString());
    }

    @Override public PreparedStatement getValuePreparedStatement() throws SQLException {
        return conn.prepareStatement(
                new StringBuilder("SELECT value FROM ").append(dictionaryTableName).append(" WHERE key = ?").toString());
    }

    /**
     * Parameter 1 is the key and parameter 2 the value, following the column list.
     */
    @Override public PreparedStatement putWithKeyPreparedStatement() throws SQLException {
        return conn.prepareStatement(
                new StringBuilder("INSERT INTO ").append(dictionaryTableName).append(" (key, value) VALUES (?, ?)").toString());
    }
    
    /**
     * The key column is left out, so it receives whatever the table defines for an omitted column.
     */
    @Override public PreparedStatement putPreparedStatement() throws SQLException {
        return conn.prepareStatement(
                new StringBuilder("INSERT INTO ").append(dictionaryTableName).append(" (value) VALUES (?)").toString());
    }

    /**
     * The column order key, value matters because the loader reads the columns by position.
     */
    @Override public String selectStatement() {
        return new StringBuilder("SELECT key, value FROM ").append(dictionaryTableName).toString();
    }

    @Override public String countStatement() {
        return new StringBuilder("SELECT COUNT(*) FROM ").append(dictionaryTableName).toString();
    }
}
