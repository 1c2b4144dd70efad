/*
 * Pairs a constant string with the triple position it occupies, as a value used as a key. Both
 * equality and hashing depend only on the constant text and the term.
 */
package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.TripleTermEnum;

public class ConstantOnTerm {
	
	private String constant;
	
	private TripleTermEnum term;
	
	public String getConstant() {
		return constant;
	}
	public void setConstant(String constant) {
		this.constant = constant;
	}
	public TripleTermEnum getTerm() {
		return term;
	}
	public void setTerm(TripleTermEnum term) {
		this.term = term;
	}
	public ConstantOnTerm(String constant, TripleTermEnum term) {
		super();
		this.constant = constant;
		this.term = term;
	}
	
	@Override
	public int hashCode() {
		// Hashes the text "constant,ordinal", so a constant "a" on the term with ordinal 1 hashes
		// "a,1". This keeps it in line with equals.
		return new StringBuilder(String.valueOf(constant)).append(",").append(term.ordinal()).toString().hashCode();
	}
	
	@Override
	public boolean equals(Object conOnTerm) {
		
		if (constant.equals(((ConstantOnTerm) conOnTerm).constant) 
			&& term == ((ConstantOnTerm) conOnTerm).term){
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("(").append(constant).append(", ").append(term).append(")").toString();
	}

}
