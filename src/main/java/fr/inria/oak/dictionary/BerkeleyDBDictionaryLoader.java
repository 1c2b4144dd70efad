package fr.inria.oak.dictionary;

import com.sleepycat.bind.tuple.IntegerBinding;
import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.je.DatabaseEntry;

import fr.inria.oak.db.BerkeleyDB;
import fr.inria.oak.utils.DatabaseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Copies the key/value table selected by the handler into BerkeleyDB, plus a reverse value-to-key
 * index.
 */
public final class BerkeleyDBDictionaryLoader {
    
    private static Logger log = Logger.getLogger(BerkeleyDBDictionaryLoader.class);

    /**
     * Loads all dictionary entries to the {@link BerkeleyDB} dictionary and its associated {@link BerkeleyDB}
     * reverse dictionary.
     * 
     * @param  dbHandler          {@link fr.inria.oak.dictionary.DatabaseHandler} associated with the underlying 
     *                            target database.
     * @param  fetchSize          The fetch size of the JDBC {@link java.sql.ResultSet}.
     * @param  dictionary         the {@link BerkeleyDB} dictionary to load.
     * @param  reverseDictionary  the {@link BerkeleyDB} reverse dictionary to load.
     * @return                    the number of dictionary entries loaded.
     * @throws SQLException       if a database access error occurs or this method is called on a closed
     *                            connection
     */
    public static int load(DatabaseHandler dbHandler, Integer fetchSize, BerkeleyDB dictionary, 
            BerkeleyDB reverseDictionary) throws SQLException {
        // A null values collection means every value gets a reverse entry.
        return load(dbHandler, fetchSize, dictionary, reverseDictionary, null);
    }
    
    /**
     * Loads a set of dictionary entries to the {@link BerkeleyDB} dictionary and its associated {@link BerkeleyDB}
     * reverse dictionary.
     * 
     * @param  dbHandler          {@link fr.inria.oak.dictionary.DatabaseHandler} associated with the
     *                            underlying target database.
     * @param  fetchSize          The fetch size of the JDBC {@link java.sql.ResultSet}.
     * @param  dictionary         the {@link BerkeleyDB} dictionary to load.
     * @param  reverseDictionary  the {@link BerkeleyDB} reverse dictionary to load.
     * @param  values             the set of {@link String} values, for which a reverse dictionary entry is made.
     * @return                    the number of dictionary entries loaded.
     * @throws SQLException       if a database access error occurs or this method is called on a closed
     *                            connection
     */
    public static int load(DatabaseHandler dbHandler, Integer fetchSize, BerkeleyDB dictionary, 
                BerkeleyDB reverseDictionary, Collection<String> values) throws SQLException {
        return _load(dbHandler, fetchSize, dictionary, reverseDictionary, values);
    }
    
    /**
     * Loads a set of dictionary entries to the {@link BerkeleyDB} dictionary and its associated
     * reverse dictionary.
     * 
     * @param  dbHandler          {@link fr.inria.oak.dictionary.DatabaseHandler} associated 
     *                            with the underlying target database.
     * @param  fetchSize          The fetch size of the JDBC {@link java.sql.ResultSet}.
     * @param  dictionary         the {@link BerkeleyDB} dictionary to load.
     * @param  reverseDictionary  the in-memory {@link Map} reverse dictionary to load.
     * @param  values             the set of {@link String} values, for which a reverse dictionary entry is made.
     * @return                    the number of dictionary entries loaded.
     * @throws SQLException       if a database access error occurs or this method is called on a closed
     *                            connection
     */
    public static int load(DatabaseHandler dbHandler, Integer fetchSize, BerkeleyDB dictionary, 
                Map<String, Integer> reverseDictionary, Collection<String> values) throws SQLException {
        return _load(dbHandler, fetchSize, dictionary, reverseDictionary, values);
    }
    
    /**
     * reverseDictionary is either a Map or a BerkeleyDB and is dispatched on its runtime type. The
     * public overloads restrict callers to these two types.
     */
    private static int _load(DatabaseHandler dbHandler, Integer fetchSize, BerkeleyDB dictionary, 
            Object reverseDictionary, Collection<String> values) throws SQLException {
        
        int processedEntries = 0;
        
        Statement stmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        
        try {
            // The handler decides streaming behaviour. On MySQL, fetchSize is replaced by
            // row-by-row streaming.
            stmt = dbHandler.createStatement(fetchSize);
    
            // Columns are read by position: 1 is the int key and 2 is the string value, matching
            // the handler's SELECT key, value.
            rs = stmt.executeQuery(dbHandler.selectStatement());
            
            while (rs.next()) {
                DatabaseEntry key = new DatabaseEntry();
                IntegerBinding.intToEntry(rs.getInt(1), key);
                DatabaseEntry value = new DatabaseEntry();
                StringBinding.stringToEntry(rs.getString(2), value);
                // Every row goes into the forward dictionary, whatever the values filter says.
                dictionary.put(key, value);
                // The reverse entry is added only when no filter is given or the value is in it.
                // With a filter of {"a"} and 3 rows, the forward store gets 3 entries and the
                // reverse store at most 1.
                if (values == null || values.contains(rs.getString(2))) {
                    if (reverseDictionary instanceof Map<?, ?>) {
                        ((Map<String, Integer>) reverseDictionary).put(rs.getString(2), rs.getInt(1));
                    } else if (reverseDictionary instanceof BerkeleyDB) {
                        ((BerkeleyDB) reverseDictionary).put(value, key);
                    }
                }
                // Counts every row read, not only reverse entries.
                processedEntries++;
            }
        } finally {
            // Result set is closed before its statement, and both are closed even when reading
            // fails. Timing is then logged only after success.
            DatabaseUtils.tryClose(rs);
            DatabaseUtils.tryClose(stmt);
        }
        
        long timeInMilliseconds = System.currentTimeMillis() - start;
        log.info(new StringBuilder("Loaded ").append(Integer.toString(processedEntries))
                .append(" dictionary entries in ").append(Long.toString(timeInMilliseconds)).append(" ms.").toString());
        return processedEntries;
    }
}
