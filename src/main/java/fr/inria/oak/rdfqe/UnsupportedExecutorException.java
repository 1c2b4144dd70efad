package fr.inria.oak.rdfqe;

/**
 * An unsupported executor exception.
 */
public class UnsupportedExecutorException extends Exception { 
    private static final long serialVersionUID = 1L;
    
    /**
     * Instantiates a new unsupported executor exception.
     *
     * @param executor the executor
     */
    public UnsupportedExecutorException(Executor executor) {
        // The message relies on the executor's toString to name the algorithm that was rejected.
        super("The executor algorithm " + executor.toString() + " is not supported.");
    }
}
