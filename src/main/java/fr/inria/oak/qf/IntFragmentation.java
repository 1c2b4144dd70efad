package fr.inria.oak.qf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class that represents a fragmentation represented by a set of set of integers.
 * 
 */
public class IntFragmentation {

  /** Set of fragments forming the fragmentation. */
  public final Set<IntFragment> fragments = new HashSet<IntFragment>();

  /**
   * Constructor.
   * 
   * @param fragments
   *          the fragments of the fragmentation
   */
  public IntFragmentation(IntFragment... fragments) {
    for (int i = 0; i < fragments.length; ++i) {
      this.fragments.add(fragments[i]);
    }
  }

  /**
   * Copy contructor.
   */
  public IntFragmentation(IntFragmentation fragmentation) {
    for (IntFragment fragment : fragmentation.fragments) {
      // Each fragment is copied, so changing a fragment in the copy leaves the source
      // fragmentation untouched.
      fragments.add(new IntFragment(fragment));
    }
  }

  /**
   * Creates a IntFragmentation from a Fragmentation.
   * 
   * @param fragmentation
   *          a Fragmentation
   */
  public IntFragmentation(Fragmentation fragmentation) {
    for (Fragment fragment : fragmentation.getFragments()) {
      fragments.add(new IntFragment(fragment));
    }
  }

  /**
   * Adds fragment to this fragmentation.
   * 
   * @param fragment
   *          fragment to be added
   */
  public void add(IntFragment fragment) {
    fragments.add(fragment);
  }

  /**
   * Checks if fragmentation contains a given fragment.
   * 
   * @param fragment
   *          fragment whose existence must be checked
   */
  public boolean contains(IntFragment fragment) {
    return fragments.contains(fragment);
  }

  /**
   * Returns fragmentation size (number of fragments)
   * 
   * @return number of fragments in this fragmentation
   */
  public int size() {
    return fragments.size();
  }

  /**
   * Returns textual representation.
   * 
   * @return textual representation
   */
  @Override
  public String toString() {
    return fragments.toString();
  }

  /**
   * Returns hash code.
   * 
   * @return hash code
   */
  @Override
  public int hashCode() {
    return fragments.hashCode();
  }

  /**
   * Checks if another object is equal to this fragmentation.
   * 
   * @return {@code true} if object is equal otherwise {@code false}
   */
  @Override
  public boolean equals(Object o) {
    // Equality ignores order and depends only on the set of fragments, matching hashCode, which
    // hashes the same set.
    if (o instanceof IntFragmentation && this.fragments.equals(((IntFragmentation) o).fragments)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Removes redundant fragments.
   */
  public void removeRedundantFragments() {
    // Iterates over a sorted snapshot while removing from the live set, which avoids a
    // ConcurrentModificationException.
    List<IntFragment> fragments = new ArrayList<IntFragment>(this.fragments);
    // Smallest fragments are checked first, so when one fragment covers another, the smaller one
    // is removed and the larger one kept.
    sort(fragments);
    Iterator<IntFragment> it = fragments.iterator();
    while (it.hasNext()) {
      IntFragment fragment = it.next();
      // Redundancy is tested against the live set, so earlier removals count. Two
      // identical-coverage fragments cannot both be removed this way.
      if (isRedundant(fragment, this.fragments)) {
        this.fragments.remove(fragment);
      }
    }
  }

  /**
   * Returns {@code true} if given fragment is redundant.
   * 
   * @param needle
   *          a fragment
   * @param fragments
   *          a collection of fragments
   * 
   * @return {@code true} if given fragment is redundant
   */
  private boolean isRedundant(IntFragment needle, Collection<IntFragment> fragments) {
    boolean elementAppearsInAnotherFragment;
    // For each element of the needle fragment:
    for (Integer element : needle.elements) {
      elementAppearsInAnotherFragment = false;
      // Check if it appears in another fragment:
      for (IntFragment fragment : fragments) {
        // Comparing with equals rather than by reference means a fragment never counts itself as
        // cover for its own elements.
        if (!fragment.equals(needle) && fragment.contains(element)) {
          elementAppearsInAnotherFragment = true;
          break;
        }
      }
      // If it does not appear in another fragment, the needle one is not redundant:
      if (!elementAppearsInAnotherFragment) {
        // An empty fragment has no elements, so it always falls through to true and is removed.
        return false;
      }
    }
    // If every element of the needle appears in another fragment, it is redundant:
    return true;
  }

  /**
   * Sorts given list of fragments.
   * 
   * @param fragments
   *          list of fragments which must be sorted
   */
  private static void sort(List<IntFragment> fragments) {
    Collections.sort(fragments, new Comparator<IntFragment>() {

      public int compare(IntFragment o1, IntFragment o2) {
        // Orders by ascending element count only; ties keep the HashSet snapshot's order, which is
        // unspecified.
        return Integer.valueOf(o1.size()).compareTo(Integer.valueOf(o2.size()));
      }

    });
  }

  /**
   * Returns {@code true} if fragmentation is complete (there is only one fragment
   * containing all atoms), given the query size.
   * 
   * @param querySize
   *          query size
   * 
   * @return {@code true} if fragmentation is complete
   */
  public boolean isComplete(int querySize) {
    if (fragments.size() != 1) {
      return false;
    }
    // Builds the fragment {0, ..., querySize-1}; for example, querySize 3 gives {0,1,2}.
    IntFragment fragment = new IntFragment();
    for (int i = 0; i < querySize; ++i) {
      fragment.add(i);
    }
    return this.fragments.contains(fragment);
  }

  /**
   * Returns {@code true} if fragmentation is single-atom (contains a fragment
   * for each atom), given query size.
   * 
   * @param querySize
   *          query size
   *          
   * @return {@code true} if fragmentation is single-atom
   */
  public boolean isSingleAtom(int querySize) {
    // The size check together with the per-atom checks means the set is exactly
    // {{0},{1},...,{querySize-1}}.
    if (fragments.size() != querySize) {
      return false;
    }
    for (int i = 0; i < querySize; ++i) {
      if (!fragments.contains(new IntFragment(new int[] { i }))) {
        return false;
      }
    }
    return true;
  }

}
