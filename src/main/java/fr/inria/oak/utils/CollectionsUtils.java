package fr.inria.oak.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers on collections.
 */
public class CollectionsUtils {

	/**
	 * Returns a new list holding the elements of the collection in their natural order.
	 */
	public static <T extends Comparable<? super T>> List<T> sort(Collection<T> collection) {
		List<T> sorted = new ArrayList<T>(collection);
		// The sort is stable, so equal elements keep the collection's order. The collection itself
		// is untouched.
		Collections.sort(sorted);
		return sorted;
	}
}
