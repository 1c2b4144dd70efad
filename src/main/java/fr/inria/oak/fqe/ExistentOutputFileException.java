package fr.inria.oak.fqe;

/**
 * Exception for when the output file already exists in the file system.
 * <p>
 * The detail message indicates the name of the output file which already exists
 * in the file system.
 * </p>
 * 
 */
public class ExistentOutputFileException extends Exception {

	/**
	 * Fixed version for serialization of this exception.
	 */
	private static final long serialVersionUID = 1L;

	public ExistentOutputFileException(String file) {
		// The message names the file so the caller can report which output would have been
		// overwritten.
		super("The file " + file + " already exists in the file system.");
	}
}
