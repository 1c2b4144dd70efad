/*
 * Abstracts one database engine for a dictionary table: it owns the connection, builds the
 * prepared statements and SQL strings that DatabaseDictionary and MemoryDictionaryLoader run, and
 * releases the connection on close.
 */
package fr.inria.oak.dictionary;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public interface DatabaseHandler {

    public void close();

    public boolean isClosed() throws SQLException;

    public Statement createStatement(int fetchSize) throws SQLException;

    public PreparedStatement getKeyPreparedStatement() throws SQLException;

    public PreparedStatement getValuePreparedStatement() throws SQLException;

    public PreparedStatement putWithKeyPreparedStatement() throws SQLException;

    public PreparedStatement putPreparedStatement() throws SQLException;

    public String selectStatement();

    public String countStatement();

}
