/*
 * Checked exception whose message wraps the given text as "Cannot access dictionary data: (msg)".
 */
package fr.inria.oak.dictionary;

public final class DictionaryException extends Exception {

    private static final long serialVersionUID = 1L;

    public DictionaryException(String msg) {
        super(new StringBuilder().append("Cannot access dictionary data: (").append(msg)
                .append(")").toString());
    }
}
