package fr.inria.oak.dictionary;

/**
 * Bidirectional mapping between integer keys and string values.
 * 
 */
public interface Dictionary {

    /**
     * Returns the key of a string value from the dictionary.
     * 
     * @param value
     * @return the key of the string value
     * @throws DictionaryException
     * @throws InexistentValueException
     */
    public Integer getKey(String value) throws DictionaryException, InexistentValueException;

    /**
     * Returns the string value of a key from the dictionary.
     * 
     * @param key
     * @return the string value of a key
     * @throws DictionaryException
     * @throws InexistentKeyException
     */
    public String getValue(Integer key) throws DictionaryException, InexistentKeyException;

    /**
     * Checks key existence in dictionary.
     * 
     * @param key
     * @return true if key exists in dictionary
     * @throws DictionaryException
     */
    public boolean containsKey(Integer key) throws DictionaryException;

    /**
     * Checks value existence in dictionary.
     * 
     * @param value
     * @return true if value exists in dictionary
     * @throws DictionaryException
     */
    public boolean containsValue(String value) throws DictionaryException;

    /**
     * Number of entries; the memory version counts keys only, so the reverse map may hold fewer
     * entries.
     */
    public int size() throws DictionaryException;

}
