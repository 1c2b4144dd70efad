package fr.inria.oak.qf;

/**
 * Class that represents an inexistent fragment exception.
 * 
 *  
 * 
 */
public class InexistentFragmentException extends Exception {

  /** Serial version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. 
   */
  public InexistentFragmentException(Fragment fragment) {
    // The message embeds the fragment's toString, so it is only as detailed as that
    // representation.
    super("The fragment is not in the fragmentation: " + fragment + ".");
  }

}
