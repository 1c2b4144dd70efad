package fr.inria.oak.conjunctivequery.signature;

import java.util.List;

/**
 * In-place sorts of integer sets, used to put variable clusters in a canonical order.
 */
public class SetOperations {

	/**
	 * Sorts the array in ascending order, in place.
	 */
	public static void bubbleSort(int[] set) {
		// Each pass moves the largest remaining value to position i. Only a strict greater-than
		// swaps, so equal values keep their order.
		for (int i = set.length - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (set[j] > set[j + 1]) {
					int aux = set[j];
					set[j] = set[j + 1];
					set[j + 1] = aux;
				}
			}
		}
	}

	/**
	 * Sorts the list of arrays in place, by their content: element by element, and a shorter
	 * array before a longer one that begins with it.
	 */
	public static void bubbleSort(List<int[]> sets) {
		for (int i = sets.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (compare(sets.get(j), sets.get(j + 1)) > 0) {
					// set returns the element it replaced, so this single line swaps positions j
					// and j+1.
					sets.set(j + 1, sets.set(j, sets.get(j + 1)));
				}
			}
		}
	}

	/**
	 * Lexicographic order: [1, 2] comes before [1, 2, 3], which comes before [1, 3]. Equal arrays
	 * compare 0 and are never swapped.
	 */
	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			if (a[i] != b[i]) {
				return Integer.compare(a[i], b[i]);
			}
		}
		return Integer.compare(a.length, b.length);
	}
}
