package fr.inria.oak.conjunctivequery;

public abstract class Constant implements Term {	
	/**
	 * The constant's value
	 */
	public final String value;
	
	/**
	 * Create a new constant
	 * 
	 * @param s The value
	 */
	protected Constant(String s) {
		value = s;
	}
	
	/**
	 * Helper to remove quotes out of a string
	 * Mainly for literals
	 * 
	 * @param s The original string
	 * @return The cleaned string, if it is not quoted 's' is returned as is
	 */
	private String removeQuotes(String s) {
		// Expects a non-empty string, because an empty one throws. A lone '"' matches at both ends
		// and comes back empty.
		if( s.charAt(0)=='"' && s.charAt(s.length()-1)=='"' ) {
			return s.substring(1, s.length()-1);
		}
		
		return s;
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isVariable() {
		return false;
	}
	
	/**
	 * Check if the constant is a {@link URI}
	 * 
	 * @return True if this is a URI, false otherwise
	 */
	public abstract boolean isURI();
	
	/**
	 * Check if the constant is a {@link Literal}
	 * 
	 * @return True if this is a Literal, false otherwise
	 */
	public abstract boolean isLiteral();

	public String toString() {
		return value;
	}
	
	public int hashCode() {
		// Hashes on the value alone, so different subclasses with the same value collide but stay
		// unequal.
		return value.hashCode();
	}
	
	public boolean equals(Object o) {
		// Uses the runtime class of this object, so a Literal never equals a URI or QURI with the
		// same value. The check also returns false for null.
		if( !getClass().isInstance(o) ) {
			return false;
		}

		if( !value.equals(((Constant)o).value) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * This represents a uniform resource identifier
	 * This should be a unique identifier in the real world
	 */
	public static final class URI extends Constant {
		public URI(String s) {
			super(s);
		}
		
		public boolean isURI() {
			return true;
		}

		public boolean isLiteral() {
			return false;
		}

		public String toString() {
			// The value is stored without brackets, which are added only for display. A value that
			// already has brackets will print doubled.
			return new StringBuilder("<").append(value).append(">").toString();
		}
	}
	
	/**
	 * This represents a Qualified URI
	 *
	 * This type of URIs are not exactly the same as namespaces, because here we want them fully qualified.
	 * While a namespace is intended only for use in a beginning of a query (check @namespace in turtle)
	 * Qualified URIs can show up in middle of the query
	 */
	public static final class QURI extends Constant {
		public QURI(String s) {
			super(s);
		}

		/**
		 * A QURI reports itself as a URI too, although equals still keeps it apart from URI.
		 */
		public boolean isURI() {
			return true;
		}

		public boolean isLiteral() {
			return false;
		}

		public String toString() {
			return value;
		}
	}
	
	/**
	 * This represents a literal value
	 */
	public static final class Literal extends Constant {
		public Literal(String s) {
			super(s);
		}
		
		public boolean isURI() {
			return false;
		}

		public boolean isLiteral() {
			return true;
		}
	}
}
