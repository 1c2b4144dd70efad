/*
 * Pairs a fragment with an atom as one step of the search, printed as "atom => fragment". Equality
 * needs both parts to be equal, and the hash is taken from that printed form.
 */
package fr.inria.oak.qf;

public class Action {
	public final Fragment fragment;
	public final Atom atom;

	public Action( Fragment fragment, Atom atom ) {
		this.fragment = fragment;
		this.atom = atom;
	}

	@Override
	public String toString() { return atom.toString() + " => " + fragment.toString(); }

	@Override
	public int hashCode() { return this.toString().hashCode(); }

	@Override
	public boolean equals( Object o ) {
		if( o instanceof Action
			&& this.fragment.equals( ( (Action) o ).fragment )
			&& this.atom.equals( ( (Action) o ).atom ) ) return true;
		else return false;
	}
}
