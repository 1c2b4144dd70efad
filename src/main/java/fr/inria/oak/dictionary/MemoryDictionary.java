/*
 * Holds the dictionary in two in-memory maps, key to value and value to key, and saves or restores
 * them as a text file. The file has a DICTIONARY header followed by key|value lines, then a
 * REVERSE_DICTIONARY header followed by value|key lines; export writes that layout and the file
 * constructor reads it back. Lookups never touch storage, so DictionaryException is declared but
 * not thrown here.
 */
package fr.inria.oak.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MemoryDictionary implements Dictionary {

    private final static String DICTIONARY_NAME = "DICTIONARY";
    private final static String REVERSE_DICTIONARY_NAME = "REVERSE_DICTIONARY";
    private final static String DELIMETER = "|";
    private final static String REGEX_ENCODED_DELIMETER = "\\" + DELIMETER;
    /**
     * The two maps are not checked against each other: the loader may put only some values in the
     * reverse map, so containsValue can be false for a value that getValue returns.
     */
    private final Map<Integer, String> dictionary;
    private final Map<String, Integer> reverseDictionary;

    /**
     * Keeps the caller's map objects, so later changes the caller makes to them show through here.
     */
    public MemoryDictionary(Map<Integer, String> dictionary, Map<String, Integer> reverseDictionary) {
        this.dictionary = dictionary;
        this.reverseDictionary = reverseDictionary;
    }

    public MemoryDictionary(String inputFile) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
        boolean loadingDictionaryFlag = false;
        boolean loadingReverseDictionaryFlag = false;
        dictionary = new HashMap<Integer, String>();
        reverseDictionary = new HashMap<String, Integer>();
        try {
            String line = br.readLine();
            while (line != null) {
                // Header lines switch the active section; lines read before the first header match
                // neither flag and are dropped.
                if (line.equals(DICTIONARY_NAME)) {
                    loadingDictionaryFlag = true;
                } else if (line.equals(REVERSE_DICTIONARY_NAME)) {
                    loadingDictionaryFlag = false;
                    loadingReverseDictionaryFlag = true;
                } else {
                    // Keys hold no "|", so a line is split at its first delimiter (key|value) or
                    // at its last one (value|key); the value keeps any "|" and may be empty.
                    String[] parts = line.split(REGEX_ENCODED_DELIMETER, 2);
                    if (loadingDictionaryFlag) {
                        dictionary.put(Integer.valueOf(parts[0]), parts[1]);
                    }
                    if (loadingReverseDictionaryFlag) {
                        // Example: the line a|b|7 gives delimiter index 3, so the value is a|b and
                        // the key 7.
                        int delimiter = line.lastIndexOf(DELIMETER);
                        reverseDictionary.put(line.substring(0, delimiter),
                                Integer.valueOf(line.substring(delimiter + 1)));
                    }
                }
                line = br.readLine();
            }
        } finally {
            br.close();
        }
    }

    /**
     * Writes entries in each map's iteration order, which for a HashMap is unspecified, so line
     * order can differ between exports; an existing file is overwritten.
     */
    public void export(String outputFile) throws IOException {
        try (FileWriter fw = new FileWriter(new File(outputFile))) {
            fw.write(DICTIONARY_NAME + "\n");
            for (Map.Entry<Integer, String> entry : dictionary.entrySet()) {
                // Values are written raw; a value holding a newline will not read back the same.
                fw.write(entry.getKey().toString() + DELIMETER + entry.getValue() + "\n");
            }
            fw.write(REVERSE_DICTIONARY_NAME + "\n");
            for (Map.Entry<String, Integer> entry : reverseDictionary.entrySet()) {
                fw.write(entry.getKey() + DELIMETER + entry.getValue().toString() + "\n");
            }
        }
    }

    @Override
    public Integer getKey(String value) throws DictionaryException, InexistentValueException {
        // A missing value and a value mapped to null both come back as null here and raise
        // InexistentValueException.
        Integer key = reverseDictionary.get(value);
        if (key == null) {
            throw new InexistentValueException(value);
        }
        return key;

    }

    @Override
    public String getValue(Integer key) throws DictionaryException, InexistentKeyException {
        String value = dictionary.get(key);
        if (value == null) {
            throw new InexistentKeyException(key);
        }
        return value;
    }

    @Override
    public boolean containsKey(Integer key) throws DictionaryException {
        return dictionary.containsKey(key);
    }

    @Override
    public boolean containsValue(String value) throws DictionaryException {
        return reverseDictionary.containsKey(value);
    }

    @Override
    public int size() {
        // Counts the forward map only, so the size ignores how many values the reverse map holds.
        return dictionary.size();
    }

}
