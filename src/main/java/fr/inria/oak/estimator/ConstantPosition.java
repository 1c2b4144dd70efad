/*
 * Encodes which terms of a triple pattern are constants as a bit mask, one bit each for subject,
 * property and object. It also renders the mask as a short label.
 */
package fr.inria.oak.estimator;

import fr.inria.oak.conjunctivequery.TriplePattern;

public class ConstantPosition {
	
	public static final int NONE = 0x0;
	public static final int SUBJECT = 0x01;
	public static final int PROPERTY = 0x02;
	public static final int OBJECT = 0x04;
	
	//NONE, S, P, SP, O, SO, PO
	private int pos = -1;
	
	public ConstantPosition(int pos) {
		this.pos = pos;
	}
	
	public void set(int pos) {
		this.pos = pos;
	}
	
	public int val() {
		return pos;
	}
	
	/**
	 * Starts from NONE and ORs in the bit of each term that is not a variable. A pattern with a
	 * constant subject and object gives 0x01|0x04 = 5, printed as SO.
	 */
	public static ConstantPosition getConstantPosition(TriplePattern tp) {
		
		ConstantPosition pos = new ConstantPosition(NONE);
		
		if (!tp.subject.isVariable())
			pos.set(pos.val() | SUBJECT);
		
		if (!tp.property.isVariable()) 
			pos.set(pos.val() | PROPERTY);
		
		if (!tp.object.isVariable()) 
			pos.set(pos.val() | OBJECT);
		
		return pos;
	}
	
	@Override
	public String toString() {
		 switch (pos) {
		 	case NONE:
		 		return "N";
		 	case SUBJECT:
		 		return "S";
		 	case PROPERTY:
		 		return "P";
		 	case SUBJECT | PROPERTY:
		 		return "SP";
		 	case OBJECT:
		 		return "O";
		 	case SUBJECT | OBJECT:
		 		return "SO";
		 	case PROPERTY | OBJECT:
		 		return "PO";
		 }
		 
		 // Reached for mask 7, where all three terms are constant, and for any value outside 0 to
		 // 6.
		 return "ERROR";
	}

}
