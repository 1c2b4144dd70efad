/*
 * Supplies PostgreSQL SQL for the dictionary table on the connection inherited from the parent
 * handler class, with the same statements and column order as the MySQL handler but with the key
 * column unquoted. The table name is placed into the SQL text directly, so it must already be
 * valid for the target database.
 */
package fr.inria.oak.dictionary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PostgresDatabaseHandler extends
        fr.inria.oak.db.PostgresDatabaseHandler implements DatabaseHandler {

    private final String dictionaryTableName;

    public PostgresDatabaseHandler(Connection conn, String dictionaryTableName) {
        super(conn);
        this.dictionaryTableName = dictionaryTableName;
    }

    @Override
    public PreparedStatement getKeyPreparedStatement() throws SQLException {
        // Binds the value as parameter 1 and returns the key column, read by
        // DatabaseDictionary.getKey as column 1.
        return conn.prepareStatement(new StringBuilder().append("SELECT key FROM ")
                .append(this.dictionaryTableName).append(" WHERE value = ?").toString());
    }

    @Override
    public PreparedStatement getValuePreparedStatement() throws SQLException {
        return conn.prepareStatement(new StringBuilder().append("SELECT value FROM ")
                .append(this.dictionaryTableName).append(" WHERE key = ?").toString());
    }

    @Override
    public PreparedStatement putWithKeyPreparedStatement() throws SQLException {
        return conn.prepareStatement(new StringBuilder().append("INSERT INTO ")
                .append(this.dictionaryTableName).append(" (key, value) VALUES (?, ?)")
                .toString());
    }

    @Override
    public PreparedStatement putPreparedStatement() throws SQLException {
        return conn.prepareStatement(new StringBuilder().append("INSERT INTO ")
                .append(this.dictionaryTableName).append(" (value) VALUES (?)")
                .toString());
    }

    @Override
    public String selectStatement() {
        // Key first, value second, the positions MemoryDictionaryLoader reads.
        return new StringBuilder().append("SELECT key, value FROM ")
                .append(this.dictionaryTableName).toString();
    }

    @Override
    public String countStatement() {
        // Returns one row with the row count, read by DatabaseDictionary.size.
        return new StringBuilder().append("SELECT COUNT(*) FROM ").append(dictionaryTableName)
                .toString();
    }
}
