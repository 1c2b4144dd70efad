/*
 * Checked exception that wraps another exception, which getException returns. It passes no message
 * or cause to the superclass.
 */
package fr.inria.oak.reformulator.reasoning;

public class ReasonerException extends Exception {

    private static final long serialVersionUID = 1L;
    private final Exception exception;

    public ReasonerException(Exception exception){
        this.exception = exception;
    }

    public Exception getException(){
        return this.exception;
    }
}
