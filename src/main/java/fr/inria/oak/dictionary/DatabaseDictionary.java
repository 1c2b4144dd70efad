/*
 * Implements the dictionary over a database table through a DatabaseHandler, which supplies the
 * connection and engine-specific SQL. The constructor prepares four statements once, and every
 * later call reuses them, rebinding parameter 1 and reading at most the first row. containsKey and
 * containsValue are built on getValue and getKey, turning their not-found exceptions into false,
 * and close releases the statements before the handler.
 */
package fr.inria.oak.dictionary;

import fr.inria.oak.utils.DatabaseUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Database dictionary implementation, backed by a table with an integer key
 * column and a string value column.
 */
public class DatabaseDictionary implements Dictionary {

    private final static Logger log = Logger.getLogger(DatabaseDictionary.class);

    /**
     * Closed by close, so the handler's connection is tied to this object's life.
     */
    protected final DatabaseHandler dbHandler;

    private final PreparedStatement getKeyPreparedStatement;
    private final PreparedStatement getValuePreparedStatement;
    private final PreparedStatement putWithKeyPreparedStatement;
    private final PreparedStatement putPreparedStatement;

    /**
     * 
     * @param dbHandler
     * @throws DictionaryException
     */
    public DatabaseDictionary(DatabaseHandler dbHandler) throws DictionaryException {
        // Each statement is created in its own try so that the DictionaryException names the
        // failing step; the SQLException text only reaches the log, and any failure aborts
        // construction.
        this.dbHandler = dbHandler;

        try {
            getKeyPreparedStatement = dbHandler.getKeyPreparedStatement();
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot create getKey prepare statement.");
        }
        // Fetch size 1 is set only on the two lookup statements, which read at most one row.
        try {
            getKeyPreparedStatement.setFetchSize(1);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot set fetch size for getKey prepare statement.");
        }
        try {
            getValuePreparedStatement = dbHandler.getValuePreparedStatement();
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot create getValue prepare statement.");
        }
        try {
            getValuePreparedStatement.setFetchSize(1);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot set fetch size for getValue prepare statement.");
        }
        try {
            putWithKeyPreparedStatement = dbHandler.putWithKeyPreparedStatement();
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot create put with key prepare statement.");
        }
        try {
            putPreparedStatement = dbHandler.putPreparedStatement();
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot create put prepare statement.");
        }
    }

    /**
     * Binds the value, runs the query and takes the key from the first row, ignoring any others.
     * No row raises InexistentValueException, which is not an SQLException and so passes the
     * catch, while the finally block still closes the result set.
     */
    @Override
    public Integer getKey(String value) throws DictionaryException, InexistentValueException {
        Integer key = null;
        ResultSet rs = null;
        try {
            getKeyPreparedStatement.setString(1, value);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot set the prepare statement parameter.");
        }
        try {
            rs = getKeyPreparedStatement.executeQuery();
            if (rs.next()) {
                key = rs.getInt(1);
            } else {
                throw new InexistentValueException(value);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot execute the query.");
        } finally {
            DatabaseUtils.tryClose(rs);
        }
        return key;
    }

    @Override
    public String getValue(Integer key) throws DictionaryException, InexistentKeyException {
        String value = null;
        ResultSet rs = null;
        try {
            // The Integer key is unboxed here, so a null key throws NullPointerException, not a
            // dictionary exception.
            getValuePreparedStatement.setInt(1, key);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot set the prepare statement parameter.");
        }
        try {
            rs = getValuePreparedStatement.executeQuery();
            if (rs.next()) {
                value = rs.getString(1);
            } else {
                throw new InexistentKeyException(key);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot execute the query or fetch the result.");
        } finally {
            DatabaseUtils.tryClose(rs);
        }
        return value;
    }

    /**
     * Put a value to dictionary; the key is assigned by the database.
     * 
     * @param value
     * @throws DictionaryException
     */
    public void put(String value) throws DictionaryException {
        // Only the value is bound and no key is read back, so callers learn the key through
        // getKey.
        try {
            putPreparedStatement.setString(1, value);
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot set the prepare statement parameter.");
        }
        try {
            putPreparedStatement.executeUpdate();
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw new DictionaryException("Cannot execute the query.");
        }
    }

    @Override
    public boolean containsKey(Integer key) throws DictionaryException {
        // Only the not-found case becomes false; a DictionaryException from the query still
        // propagates. Example: on an empty table getValue finds no row, throws
        // InexistentKeyException, and this returns false.
        try {
            getValue(key);
        } catch (InexistentKeyException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean containsValue(String value) throws DictionaryException {
        try {
            // Same pattern via getKey, so each check costs one query.
            getKey(value);
        } catch (InexistentValueException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs close if the object is collected without an explicit call.
        close();
        super.finalize();
    }

    /**
     * Closes the four prepared statements and the handler's connection; the dictionary cannot be
     * used afterwards.
     */
    public void close() {
        // Statements are closed before the handler so they go while their connection is still
        // open.
        DatabaseUtils.tryClose(getKeyPreparedStatement);
        DatabaseUtils.tryClose(getValuePreparedStatement);
        DatabaseUtils.tryClose(putPreparedStatement);
        DatabaseUtils.tryClose(putWithKeyPreparedStatement);
        dbHandler.close();
    }

    @Override
    public int size() throws DictionaryException {
        int size;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // A fresh statement with fetch size 1 runs the handler's count query; COUNT(*) gives
            // one row, so a single next() reaches it, and both resources are closed whatever
            // happens.
            stmt = dbHandler.createStatement(1);
            rs = stmt.executeQuery(dbHandler.countStatement());
            rs.next();
            size = rs.getInt(1);
        } catch (SQLException e) {
            throw new DictionaryException("Cannot get dictionary size.");
        } finally {
            DatabaseUtils.tryClose(rs);
            DatabaseUtils.tryClose(stmt);
        }
        return size;
    }

}
