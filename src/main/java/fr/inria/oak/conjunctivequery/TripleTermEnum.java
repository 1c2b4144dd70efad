package fr.inria.oak.conjunctivequery;

public enum TripleTermEnum {
	SUBJECT, PROPERTY, OBJECT;
	
	/**
	 * Returns an integer value for each triple term position.
	 * 
	 * @param term
	 * 
	 * @return int
	 */
	public static int getIntValue(TripleTermEnum term) {
		// The switch reproduces declaration order, so the values match ordinal(); a null argument
		// throws.
		int intTerm = 0;
		switch (term) {
		case SUBJECT:
			intTerm = 0;
			break;
		case PROPERTY:
			intTerm = 1;
			break;
		case OBJECT:
			intTerm = 2;
			break;
		}
		return intTerm;
	}
	
	/**
	 * Returns a triple term position for 
	 * each given integer (if there is one).
	 * 
	 * @param termNo
	 * 
	 * @return TripleTermEnum
	 */
	public static TripleTermEnum getTermFromInt(int termNo) {
		TripleTermEnum term = null;
		// Numbers outside 0 to 2 give null.
		switch (termNo) {
		case 0:
			term = TripleTermEnum.SUBJECT;
			break;
		case 1:
			term = TripleTermEnum.PROPERTY;
			break;
		case 2:
			term = TripleTermEnum.OBJECT;
			break;
		}
		return term;
	}
	
	/**
	 * Returns the triple term position whose first letter matches
	 * the given string, ignoring case (null if none does).
	 * 
	 * @param str
	 * 
	 * @return TripleTermEnum
	 */
	public static TripleTermEnum getTermFromString(String str) {
		TripleTermEnum term = null;
		// Matches a one-letter code only, such as "s" or "P"; a full name like "subject" gives
		// null, and a null string throws.
		if(str.equalsIgnoreCase(TripleTermEnum.SUBJECT.name().substring(0,1))) {
			term = TripleTermEnum.SUBJECT;
		} else if(str.equalsIgnoreCase(TripleTermEnum.PROPERTY.name().substring(0,1))) {
			term = TripleTermEnum.PROPERTY;
		} else if(str.equalsIgnoreCase(TripleTermEnum.OBJECT.name().substring(0,1))) {
			term = TripleTermEnum.OBJECT;
		}
		return term;
	}
	
	/**
	 * Returns the lowercase first letter for each triple term position.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// One-letter lowercase form, the same codes getTermFromString accepts back.
		return (name().substring(0,1).toLowerCase());
	}
}
