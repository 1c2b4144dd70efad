package fr.inria.oak.conjunctivequery;

/**
 * A term in a query.
 */
public interface Term {
	
	/**
	 * Get whether the triple term is a constant
	 * @return boolean
	 */
	public boolean isConstant();
	
	/**
	 * Get whether the triple term is a variable.
	 * @return boolean
	 */
	public boolean isVariable();
}
