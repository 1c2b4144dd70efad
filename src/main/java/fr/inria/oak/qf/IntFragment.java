package fr.inria.oak.qf;

import java.util.Set;
import java.util.TreeSet;

/**
 * A fragment represented by the ids of its atoms.
 */
public class IntFragment {

	/** Atom ids of the fragment, in ascending order. */
	public final Set<Integer> elements = new TreeSet<Integer>();

	/**
	 * @param elements
	 *          the atom ids of the fragment
	 */
	public IntFragment(int... elements) {
		// Duplicate ids collapse: new IntFragment(3, 1, 3) holds [1, 3].
		for (int element : elements) {
			this.elements.add(element);
		}
	}

	/** Copy constructor. */
	public IntFragment(IntFragment fragment) {
		elements.addAll(fragment.elements);
	}

	/**
	 * @param fragment
	 *          a fragment whose atom ids are taken
	 */
	public IntFragment(Fragment fragment) {
		for (Atom atom : fragment.getAtoms()) {
			elements.add(atom.id);
		}
	}

	public void add(int element) {
		elements.add(element);
	}

	public boolean contains(int element) {
		return elements.contains(element);
	}

	public int size() {
		return elements.size();
	}

	@Override
	public String toString() {
		return elements.toString();
	}

	@Override
	public int hashCode() {
		// Equality and hash follow the current ids. A fragment must not change through add or
		// elements while it is in a hash set or is a map key.
		return elements.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntFragment && elements.equals(((IntFragment) o).elements);
	}

}
