/*
 * Checked exception for a missing value; the value is appended as given, so null prints as "null".
 */
package fr.inria.oak.dictionary;

public final class InexistentValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InexistentValueException(String value) {
        super(new StringBuilder().append("The dictionary does not contains the value: ")
                .append(value).toString());
    }

}
