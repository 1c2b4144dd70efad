/*
 * Provides static helpers that sit between callers and the dictionary that maps strings to integer
 * keys. One helper writes missing constants into a database-backed dictionary, and another builds
 * an in-memory dictionary from the database for a given set of constants. A third times value
 * lookups by key. All three work through the Dictionary types, and only the timing helper uses the
 * shared random generator.
 */
package fr.inria.oak.utils;

import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DatabaseDictionary;
import fr.inria.oak.dictionary.DatabaseHandler;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.MemoryDictionary;
import fr.inria.oak.dictionary.MemoryDictionaryLoader;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DictionaryUtils {

    /**
     * Shared by every call to randomInt, so key sampling draws from one generator across timing
     * runs.
     */
    private final static Random rand = new Random();

    /**
     * Returns only the constants that were newly added; constants already in the database
     * dictionary are left untouched and not returned. The handler is closed on return.
     */
    public static Set<String> storeIfNeeded(DatabaseHandler dbHandler, Collection<String> constants) throws SQLException, DictionaryException, UnsupportedDatabaseEngineException {
        // Membership is checked against the database dictionary itself, so a constant that is
        // already stored is neither written again nor counted in the result.
        DatabaseDictionary dictionary = new DatabaseDictionary(dbHandler);
        Set<String> stored = new HashSet<>();
        try {
            for (String constant : constants) {
                if (!dictionary.containsValue(constant)) {
                    dictionary.put(constant);
                    stored.add(constant);
                }
            }
        } finally {
            // Closing in finally releases the dictionary even when containsValue or put throws
            // part way through, leaving the constants before the failure stored.
            dictionary.close();
        }
        return stored;
    }

    public static Dictionary createMemoryDictionary(DatabaseHandler dbHandler, int dictionaryFetchSize, Collection<String> constants) throws SQLException, UnsupportedDatabaseEngineException {
        Map<Integer, String> dictionary = new HashMap<>();
        Map<String, Integer> reverseDictionary = new HashMap<>();
        // The loader fills both maps in place from the database, using the fetch size and the
        // given constants; the forward map goes from key to string and the reverse map from string
        // to key.
        MemoryDictionaryLoader.load(dbHandler, dictionaryFetchSize, dictionary, reverseDictionary, constants);
        return new MemoryDictionary(dictionary, reverseDictionary);
    }

    public static long calculateAverageDecodeTimeInMilliseconds(Dictionary dictionary) throws DictionaryException {
        int keysRequiredToCalculateAverageDecodeTimeInMilliseconds = 1000;
        int keysUsedToCalculateAverageDecodeTimeInMilliseconds = 0;
        long timeInMilliseconds = 0;
        while (keysUsedToCalculateAverageDecodeTimeInMilliseconds < keysRequiredToCalculateAverageDecodeTimeInMilliseconds) {
            // Keys are sampled uniformly from 1 to dictionary.size() inclusive, which assumes keys
            // are numbered densely from 1.
            int key = randomInt(1, dictionary.size());
            long start = System.currentTimeMillis();
            try {
                dictionary.getValue(key);
                // Only successful lookups add to the total and the counter, so a missing key
                // triggers another draw instead of counting as a sample.
                timeInMilliseconds += System.currentTimeMillis() - start;
                keysUsedToCalculateAverageDecodeTimeInMilliseconds++;
            } catch (InexistentKeyException ex) {
                // Missing keys are skipped and not counted
            }
        }
        // Integer division by the fixed count of 1000 truncates, so a total of 2500 ms gives 2 and
        // any total under 1000 ms gives 0.
        return timeInMilliseconds / keysRequiredToCalculateAverageDecodeTimeInMilliseconds;
    }

    private static int randomInt(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min, and adding min shifts that to min to max;
        // for min 1 and max 5, nextInt(5) yields 0 to 4, giving 1 to 5.
        return rand.nextInt((max - min) + 1) + min;
    }
}
