package fr.weldalor.lahdak.cqapri.db.results;

import java.util.Set;

/**
 * A cause of a query answer: the ids of its assertions that take part in conflicts. Causes are
 * compared by identity, since they are map keys while their sets change.
 */
public class Cause {

	/**
	 * Stored as given, not copied, and no equals or hashCode is defined. Two causes with equal
	 * sets are therefore still different map keys.
	 */
	private final Set<Integer> assertions;

	public Cause(Set<Integer> assertions) {
		this.assertions = assertions;
	}

	/**
	 * @return the live set of assertion ids (changes made to it change the cause)
	 */
	public Set<Integer> getAssertions() {
		return assertions;
	}

	@Override
	public String toString() {
		return "Cause" + assertions;
	}
}
