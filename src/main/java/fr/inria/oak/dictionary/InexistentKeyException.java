/*
 * Checked exception for a missing key; its message ends with the key, which must not be null.
 */
package fr.inria.oak.dictionary;

public final class InexistentKeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public InexistentKeyException(Integer key) {
        super(new StringBuilder().append("The dictionary does not contains the key: ")
                .append(key.toString()).toString());
    }

}
