/*
 * Defines the checked exception used for conjunctive query errors, carrying a message, a cause, or
 * both.
 */
package fr.inria.oak.conjunctivequery.exceptions;

/**
 * Generic Conjunctive Query Exception.
 * 
 */
public class CQException extends Exception
{
	private static final long serialVersionUID = 8211019926393887496L;

	public CQException(String msg)
	{
		super(msg);
	}

	public CQException(Throwable cause)
	{
		super(cause);
	}

	public CQException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
