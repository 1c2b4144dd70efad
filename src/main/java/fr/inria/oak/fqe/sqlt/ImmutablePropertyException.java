/*
 * Checked exception thrown when a write-once property that already holds a value is set again.
 */
package fr.inria.oak.fqe.sqlt;

public final class ImmutablePropertyException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImmutablePropertyException() {
        super("The property is already set (and cannot be re-assigned).");
    }
}
