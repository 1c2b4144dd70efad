package edu.raltarix.ivml.common.lp;

/**
 * An object that carries a clause, compared with others through the clause's subsumption.
 */
public interface ClauseWrapper {

	/**
	 * The clause that subsumption tests compare.
	 */
	Clause getClause();

	/**
	 * @return true if the wrapped clause is subsumed by the clause wrapped by c
	 */
	<U extends ClauseWrapper> boolean isCCSubsumedBy(U c);
}
