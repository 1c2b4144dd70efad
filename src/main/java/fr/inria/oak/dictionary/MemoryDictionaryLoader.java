/*
 * Fills caller-supplied maps from the whole dictionary table in one scan. The handler's select
 * statement yields the key in column 1 and the value in column 2; every row goes into the forward
 * map, and the reverse map gets only rows whose value is in the optional filter.
 */
package fr.inria.oak.dictionary;

import fr.inria.oak.utils.DatabaseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public final class MemoryDictionaryLoader {

    private static Logger log = Logger.getLogger(MemoryDictionaryLoader.class);

    /**
     * Passes a null filter, so every value also enters the reverse map.
     */
    public static int load(DatabaseHandler dbHandler, Integer fetchSize,
            Map<Integer, String> dictionary, Map<String, Integer> reverseDictionary)
            throws SQLException {
        return load(dbHandler, fetchSize, dictionary, reverseDictionary, null);
    }

    public static int load(DatabaseHandler dbHandler, Integer fetchSize,
            Map<Integer, String> dictionary, Map<String, Integer> reverseDictionary,
            Collection<String> values) throws SQLException {
        int processedEntries = 0;
        Statement stmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            stmt = dbHandler.createStatement(fetchSize);
            rs = stmt.executeQuery(dbHandler.selectStatement());
            while (rs.next()) {
                // getInt returns 0 for an SQL NULL key; a repeated key or value overwrites the
                // earlier entry, yet every row is still counted. Example: rows (1,a) and (2,b)
                // with filter [b] leave two forward entries, reverse {b=2}, and return 2.
                Integer key = rs.getInt(1);
                String value = rs.getString(2);
                dictionary.put(key, value);
                // Only requested values go into the reverse dictionary
                if ((values == null || values.contains(value))) {
                    reverseDictionary.put(value, key);
                }
                processedEntries++;
            }
        } finally {
            DatabaseUtils.tryClose(rs);
            DatabaseUtils.tryClose(stmt);
        }
        long timeInMilliseconds = System.currentTimeMillis() - start;
        log.info(new StringBuilder().append("Loaded ").append(Integer.toString(processedEntries))
                .append(" dictionary entries in ").append(Long.toString(timeInMilliseconds))
                .append(" ms.").toString());
        return processedEntries;
    }

}
