package fr.inria.oak.conjunctivequery;

/**
 * A variable of a query, identified by its name (as written in the query, e.g. "$X").
 */
public class Variable implements Term {
	/**
	 * The variable's name
	 */
	public final String name;

	/**
	 * Create a new variable
	 * 
	 * @param name The name
	 */
	public Variable(String name) {
		this.name = name;
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isVariable() {
		return true;
	}

	public String toString() {
		return name;
	}

	public int hashCode() {
		// Consistent with equals.
		return name.hashCode();
	}

	public boolean equals(Object o) {
		// The exact class is compared, so a Variable and a BlankNode with the same name are
		// unequal.
		if (o == null || o.getClass() != Variable.class) {
			return false;
		}
		return name.equals(((Variable) o).name);
	}
}
