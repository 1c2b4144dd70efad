/*
 * Supplies MySQL SQL for the dictionary table, building every statement on the connection
 * inherited from the parent handler class. The table name is spliced into the SQL text, since JDBC
 * parameters bind only values; the key column is written in backquotes because KEY is a reserved
 * word in MySQL.
 */
package fr.inria.oak.dictionary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MySQLDatabaseHandler extends
        fr.inria.oak.db.MySQLDatabaseHandler implements DatabaseHandler {

    private final String dictionaryTableName;

    public MySQLDatabaseHandler(Connection conn, String dictionaryTableName) {
        super(conn);
        this.dictionaryTableName = dictionaryTableName;
    }

    @Override
    public PreparedStatement getKeyPreparedStatement() throws SQLException {
        return conn.prepareStatement(new StringBuilder().append("SELECT `key` FROM ")
                .append(dictionaryTableName).append(" WHERE value = ?").toString());
    }

    @Override
    public PreparedStatement getValuePreparedStatement() throws SQLException {
        return conn.prepareStatement(new StringBuilder().append("SELECT value FROM ")
                .append(dictionaryTableName).append(" WHERE `key` = ?").toString());
    }

    @Override
    public PreparedStatement putWithKeyPreparedStatement() throws SQLException {
        // Parameters are key then value, in that order.
        return conn.prepareStatement(new StringBuilder().append("INSERT INTO ")
                .append(dictionaryTableName).append(" (`key`, value) VALUES (?, ?)").toString());
    }

    @Override
    public PreparedStatement putPreparedStatement() throws SQLException {
        // Only the value is bound as parameter 1, which is what DatabaseDictionary.put sets; the
        // key is left for the database to assign.
        return conn.prepareStatement(new StringBuilder().append("INSERT INTO ")
                .append(dictionaryTableName).append(" (value) VALUES (?)").toString());
    }

    @Override
    public String selectStatement() {
        // Column order key then value matches what MemoryDictionaryLoader reads by position.
        return new StringBuilder().append("SELECT `key`, value FROM ")
                .append(dictionaryTableName).toString();
    }

    @Override
    public String countStatement() {
        return new StringBuilder().append("SELECT COUNT(*) FROM ").append(dictionaryTableName)
                .toString();
    }
}
