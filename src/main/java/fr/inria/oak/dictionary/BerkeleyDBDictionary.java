/*
 * Implements Dictionary over two BerkeleyDB stores: one maps integer keys to strings, the other
 * maps strings back to keys. Both sides are encoded with the tuple bindings, matching how
 * BerkeleyDBDictionaryLoader writes them. A lookup miss throws an Inexistent exception, which the
 * contains methods turn into false.
 */
package fr.inria.oak.dictionary;

import com.sleepycat.bind.tuple.IntegerBinding;
import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.OperationStatus;

import fr.inria.oak.db.BerkeleyDB;

public class BerkeleyDBDictionary implements Dictionary {
    
    /**
     * Forward store: key entries hold IntegerBinding ints and value entries hold StringBinding
     * strings.
     */
    private final BerkeleyDB dictionary;
    
    /**
     * Reverse store with the same encodings swapped, so a value entry is the lookup key.
     */
    private final BerkeleyDB reverseDictionary;
    
    public BerkeleyDBDictionary(BerkeleyDB dictionary, BerkeleyDB reverseDictionary) {
        this.dictionary = dictionary;
        this.reverseDictionary = reverseDictionary;
    }

    /**
     * Encodes the string, looks it up in the reverse store and reads the stored key back as a
     * tuple int. A miss throws InexistentValueException rather than returning null.
     */
    @Override public Integer getKey(String value) throws DictionaryException, InexistentValueException {
        Integer key = null;
        DatabaseEntry keyEntry = new DatabaseEntry();
        DatabaseEntry valueEntry = new DatabaseEntry();
        StringBinding.stringToEntry(value, valueEntry);
        if (reverseDictionary.get(valueEntry, keyEntry) == OperationStatus.SUCCESS) {
            TupleInput input = TupleBinding.entryToInput(keyEntry);
            key = input.readInt();
        } else {
            throw new InexistentValueException(value);
        }
        return key;
    }

    /**
     * Mirrors getKey against the forward store. A null key fails when it is unboxed for
     * IntegerBinding.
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

    /**
     * Costs a full lookup and decode, because existence is inferred from whether getValue throws.
     */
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
     * Counts only the forward store through its entries() view. The reverse store can be smaller
     * when the loader was given a value filter, since filtered-out values get no reverse entry.
     */
    @Override public int size() throws DictionaryException {
        return dictionary.entries().size();
    }
}
