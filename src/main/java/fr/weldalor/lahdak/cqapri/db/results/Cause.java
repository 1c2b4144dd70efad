package fr.weldalor.lahdak.cqapri.db.results;

import java.util.Set;

/**
 * A cause of a query answer: the ids of its assertions that take part in conflicts. Causes are
 * compared by identity, since they are map keys while their sets change.
 */
public class Cause {

	private final Set<Integer> asrtns;

	public Cause(Set<Integer> assertions) {
		this.asrtns = assertions;
	}

	/**
	 * @return the live set of assertion ids (changes made to it change the cause)
	 */
	public Set<Integer> getasrtns() {
		return asrtns;
	}

	@Override
	public String toString() {
		return "Cause" + asrtns;
	}
}
