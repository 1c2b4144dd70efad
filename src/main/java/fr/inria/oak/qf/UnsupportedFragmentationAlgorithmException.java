package fr.inria.oak.qf;

/**
 * Raised when an unsupported fragmentation algorithm is encountered.
 * 
 */
public class UnsupportedFragmentationAlgorithmException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Initialize a newly created {@link UnsupportedFragmentationAlgorithmException} object.
	 * 
	 * @param algorithm The unsupported fragmentation algorithm.
	 */
	public UnsupportedFragmentationAlgorithmException(final FragmentationAlgorithm algorithm) {
		// The message names the algorithm through its toString.
		super("The fragmentation algorithm " + algorithm.toString() + " is not supported.");
	}
}
