/*
 * Offers the same Dictionary contract as the two-store version, but the value-to-key direction
 * lives in an in-memory Map. Key-to-value lookups still read a BerkeleyDB store through the tuple
 * bindings. getKey is a plain map lookup, getValue decodes the stored string, and the contains
 * methods map the Inexistent exceptions to false.
 */
package fr.inria.oak.dictionary;

import com.sleepycat.bind.tuple.IntegerBinding;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.OperationStatus;

import fr.inria.oak.db.BerkeleyDB;

import java.util.Map;

public class BerkeleyDBMemoryDictionary implements Dictionary {
    
    private final BerkeleyDB dictionary;
    
    /**
     * Filled by the Map overload of BerkeleyDBDictionaryLoader.load. Values excluded by its filter
     * are absent here, so getKey throws for them.
     */
    private final Map<String, Integer> reverseDictionary;
    
    public BerkeleyDBMemoryDictionary(BerkeleyDB dictionary, Map<String, Integer> reverseDictionary) {
        this.dictionary = dictionary;
        this.reverseDictionary = reverseDictionary;
    }

    /**
     * A null result, whether the value is absent or mapped to null, is reported as
     * InexistentValueException.
     */
    @Override public Integer getKey(String value) throws DictionaryException, InexistentValueException {
        Integer key = reverseDictionary.get(value);
        if (key == null) {
            throw new InexistentValueException(value);
        }
        return key;
    }

    /**
     * Encodes the key with IntegerBinding and reads the matching forward entry back as a tuple
     * string; a miss throws InexistentKeyException.
     */
    @Override public String getValue(Integer key) throws DictionaryException, InexistentKeyException {
        String value = null;
        DatabaseEntry keyEntry = new DatabaseEntry();
        DatabaseEntry valueEntry = new DatabaseEntry();
        IntegerBinding.intToEntry(key, keyEntry);
        if (dictionary.get(keyEntry, valueEntry) == OperationStatus.SUCCESS) {
            TupleInput input = TupleBinding.entryToInput(valueEntry);
            value = input.readString();
        } else {
            throw new InexistentKeyException(key);
        }
        return value;
    }

    @Override public boolean containsKey(Integer key) throws DictionaryException {
        try {
            getValue(key);
            return true;
        } catch (InexistentKeyException e) {
            return false;
        }
    }

    @Override public boolean containsValue(String value) throws DictionaryException {
        try {
            getKey(value);
            return true;
        } catch (InexistentValueException e) {
            return false;
        }
    }

    /**
     * Returns the size of the BerkeleyDB side, which can exceed the map's size when the reverse
     * map was filtered.
     */
    @Override public int size() throws DictionaryException {
        return dictionary.entries().size();
    }
}
