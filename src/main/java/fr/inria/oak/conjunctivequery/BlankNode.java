package fr.inria.oak.conjunctivequery;

/**
 * A blank node of a query, identified by its name (e.g. "_:b0"); neither a constant nor a
 * variable.
 */
public class BlankNode implements Term {
	/**
	 * The blank node's name
	 */
	public final String name;

	/**
	 * Create a new blank node
	 * 
	 * @param name The name
	 */
	public BlankNode(String name) {
		this.name = name;
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isVariable() {
		return false;
	}

	public String toString() {
		return name;
	}

	public int hashCode() {
		// Consistent with equals.
		return name.hashCode();
	}

	public boolean equals(Object o) {
		// The exact class is compared, so a BlankNode never equals a Variable of the same name,
		// even though their hash codes match.
		if (o == null || o.getClass() != BlankNode.class) {
			return false;
		}
		return name.equals(((BlankNode) o).name);
	}
}
