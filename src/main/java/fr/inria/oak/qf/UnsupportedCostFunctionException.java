package fr.inria.oak.qf;

/**
 * Raised when an unsupported cost function is encountered.
 * 
 */
public class UnsupportedCostFunctionException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Initialize a newly created {@link UnsupportedCostFunctionException} object.
	 * 
	 * @param costFunction The unsupported cost function.
	 */
	public UnsupportedCostFunctionException(final CostFunctions costFunction) {
		// The message names the cost function through its toString.
		super("The cost function " + costFunction.toString() + " is not supported.");
	}
}
