package fr.inria.oak.conjunctivequery.exceptions;

/**
 * Exception raised in case of query validation problems.
 * 
 */
public class InvalidQueryException extends CQException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when a query fails validation.
	 */
	public InvalidQueryException(String msg)
	{
		super(msg);
	}
}
