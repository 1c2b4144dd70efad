package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class representing a query fragmentation.
 */
public class Fragmentation {

  // Query cardinality estimator.
  private CardinalityEstimatorWrapper cardinalityEstimator;
  // Fragmentation fragments.
  private Set<Fragment> fragments;
  // Original query which is fragmented.
  private ConjunctiveQuery query;
  // Query name (used for reasoner).
  private String name;
  // Fragmentation cost.
  private Double cost;

  /**
   * Constructor.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param name Original query name.
   * @param query Original query which is fragmented.
   */
  public Fragmentation(CardinalityEstimatorWrapper cardinalityEstimator, String name, ConjunctiveQuery query) {
    this.cardinalityEstimator = cardinalityEstimator;
    // Fragments sit in a hash set keyed by their atom sets, so adding a fragment with the same
    // atoms as an existing one has no effect.
    this.fragments = new HashSet<>();
    this.query = query;
    this.name = name;
  }

  /**
   * Constructor.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param name Original query name.
   * @param query Original query which is fragmented.
   * @param fragments Fragments to include in the fragmentation.
   */
  public Fragmentation(CardinalityEstimatorWrapper cardinalityEstimator, String name, ConjunctiveQuery query, Fragment... fragments) {
    this(cardinalityEstimator, name, query);
    for (int i = 0; i < fragments.length; i++) {
      add(fragments[i]);
    }
  }

  /**
   * Copy constructor.
   * @param fragmentation Fragmentation to copy from.
   */
  public Fragmentation(Fragmentation fragmentation) {
    cardinalityEstimator = fragmentation.cardinalityEstimator;
    fragments = new HashSet<>();
    for (Fragment fragment : fragmentation.fragments) {
      // Each fragment is copied, but atoms are shared; the cached cost is not copied, so the copy
      // can still be modified.
      fragments.add(new Fragment(fragment));
    }
    query = fragmentation.query;
    name = fragmentation.name;
  }

  /**
   * Create a complete fragmentation which includes a single fragment that contains all the given atoms.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param name Original query name.
   * @param query Original query.
   * @param atoms Atoms of the original query.
   * @return The fragmentation.
   */
  public static Fragmentation createCompleteFragmentation(CardinalityEstimatorWrapper cardinalityEstimator, String name, ConjunctiveQuery query, Collection<Atom> atoms) {
    Fragmentation fragmentation = new Fragmentation(cardinalityEstimator, name, query);
    Fragment fragment = new Fragment(cardinalityEstimator, atoms);
    fragmentation.add(fragment);
    return fragmentation;
  }

  /**
   * Create a single-atom fragmentation that includes a fragment per given atom.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param name Original query name.
   * @param query Original query.
   * @param atoms Atoms of the original query.
   * @return The fragmentation.
   */
  public static Fragmentation createSingleAtomFragmentation(CardinalityEstimatorWrapper cardinalityEstimator, String name, ConjunctiveQuery query, Collection<Atom> atoms) {
    Fragmentation fragmentation = new Fragmentation(cardinalityEstimator, name, query);
    for (Atom atom : atoms) {
      Fragment fragment = new Fragment(cardinalityEstimator, atom);
      fragmentation.add(fragment);
    }
    return fragmentation;
  }

  /**
   * Get query.
   * @return The query.
   */
  public ConjunctiveQuery getQuery() {
    return query;
  }

  /**
   * Get query name.
   * @return The query name.
   */
  public String getQueryName() {
    return name;
  }

  /**
   * Get all fragmentation fragments.
   * @return The fragments.
   */
  public Set<Fragment> getFragments() {
    return fragments;
  }

  /**
   * Add a fragment in the fragmentation.
   * @param fragment Fragment to add.
   */
  public void add(Fragment fragment) {
    // Once the cost is cached, changing the fragments would leave it stale, so the process exits
    // instead of continuing.
    if (cost != null) {
      System.out.println("Cost is already calculated");
      System.exit(0);
    }
    fragments.add(fragment);
  }

  /**
   * Remove a fragment from the fragmentation.
   * @param fragment Fragment to remove.
   */
  public void remove(Fragment fragment) {
    if (cost != null) {
      System.out.println("Cost is already calculated");
      System.exit(0);
    }
    fragments.remove(fragment);
  }

  /**
   * Get size (number of fragments).
   * @return The size.
   */
  public int size() {
    return fragments.size();
  }

  /**
   * Check if fragmentation is empty.
   * @return True if empty, else false.
   */
  public boolean isEmpty() {
    return fragments.isEmpty();
  }

  /**
   * Check if contains a fragment.
   * @param fragment Fragment to check.
   * @return True if contains the fragment, else false.
   */
  public boolean contains(Fragment fragment) {
    return fragments.contains(fragment);
  }

  /**
   * Check if any fragment contains the atom of a given triple pattern.
   * @param triplePattern Triple pattern (that is equivalent to a single atom) to check.
   * @return True if a fragment contains it, else false.
   */
  public boolean contains(TriplePattern triplePattern) {
    for (Fragment fragment : fragments) {
      if (fragment.contains(triplePattern)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get fragmentation cost (computed once and kept).
   * @return The cost.
   * @throws CostFunctionException
   */
  public Double getCost() throws CostFunctionException {
    if (cost == null) {
      // Computed once through the per-name cache and then frozen; add, remove and
      // removeRedundantFragments exit the process after this point.
      cost = AlgorithmCache.getInstance(name).getCost(this);
    }
    return cost;
  }

  /**
   * Estimate fragmentation cardinality using reasoner.
   * @return The cardinality.
   * @throws ReasonerException
   */
  public Double cardinality() throws ReasonerException {
    return cardinalityEstimator.estimationWithReasoner(name, query);
  }

  /**
   * Check if all the triple patterns of the original query "query" are included in the fragmentation.
   * @return True if all triple patterns are included, else false.
   */
  public boolean hasCoverage() {
    for (TriplePattern triplePattern : query.getTriplePatterns()) {
      if (!contains(triplePattern)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return fragments.toString();
  }

  public String toStringWithCost() {
    try {
      return fragments.toString() + " (" + getCost().toString() + ")";
    } catch (CostFunctionException e) {
      e.getOriginalException().printStackTrace();
      e.printStackTrace();
      return fragments.toString();
    }
  }

  @Override
  public int hashCode() {
    // Like equals, only the fragments count, not the name.
    return fragments.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Fragmentation) {
      if (fragments.equals(((Fragmentation) obj).getFragments())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the sum of the cardinality of all the fragments that are included in the fragmentation.
   * @return The sum.
   * @throws ReasonerException
   */
  public Double getFragmentsCardinalitySum() throws ReasonerException {
    double fragmentsCardinalitySum = 0;
    for (Fragment fragment : fragments) {
      fragmentsCardinalitySum += AlgorithmCache.getInstance(name).getCardinality(fragment);
    }
    return fragmentsCardinalitySum;
  }

  /**
   * Get the sum of the cardinalities of all the fragments of the fragmentation apart from the fragment
   * with the maximum cardinality value.
   * @return The sum.
   * @throws ReasonerException
   */
  public Double getMaterializableFragmentsCardinalitySum() throws ReasonerException {
    double fragmentsCardinalitySum = 0;
    double maxCardinality = 0;
    for (Fragment fragment : fragments) {
      double cardinality = AlgorithmCache.getInstance(name).getCardinality(fragment);
      fragmentsCardinalitySum += cardinality;
      if (cardinality > maxCardinality) {
        maxCardinality = cardinality;
      }
    }
    // Example: cardinalities 10, 40 and 25 give 75 - 40 = 35. An empty fragmentation gives 0.
    return fragmentsCardinalitySum - maxCardinality;
  }

  // Utility methods

  // Check if it is single-atom.
  public boolean isSingleAtom() {
    // Requires one fragment per triple pattern, full coverage, and every fragment holding exactly
    // one atom.
    if (fragments.size() == query.getTriplePatterns().size() && hasCoverage()) {
      for (Fragment fragment : fragments) {
        if (fragment.size() != 1) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  // Check if the fragmentation is just the plain reformulation.
  public boolean isPlainReformulation() {
    // A single fragment covering every triple pattern is the whole query as one fragment.
    if (fragments.size() == 1 && hasCoverage()) {
      return true;
    }
    return false;
  }

  // Remove redundant fragments.
  public void removeRedundantFragments() {
    if (cost != null) {
      System.out.println("Cost is already calculated");
      System.exit(0);
    }
    List<Fragment> fragments = new ArrayList<>(this.fragments);
    // Costliest fragments are examined first, so when two fragments overlap the more expensive one
    // is the one dropped.
    sort(fragments, this);
    for (Iterator<Fragment> it = fragments.iterator(); it.hasNext();) {
      Fragment fragment = it.next();
      // Checking against the live set means each removal is seen by later checks, so two fragments
      // covering each other cannot both be removed.
      if (isRedundant(fragment, this.fragments)) {
        this.fragments.remove(fragment);
      }
    }
  }

  private boolean isRedundant(Fragment needle, Collection<Fragment> fragments) {
    for (Atom atom : needle.getAtoms()) {
      boolean atomAppearsInAnotherFragment = false;
      for (Fragment fragment : fragments) {
        // An atom counts as covered only if some other fragment holds it; an empty fragment is
        // always redundant.
        if (!fragment.equals(needle) && fragment.contains(atom)) {
          atomAppearsInAnotherFragment = true;
          break;
        }
      }
      if (!atomAppearsInAnotherFragment) {
        return false;
      }
    }
    return true;
  }

  // Sort fragments based on their cost in descending order.
  private static void sort(List<Fragment> fragments, final Fragmentation fragmentation) {
    Collections.sort(fragments, new Comparator<Fragment>() {
      @Override
      public int compare(Fragment o1, Fragment o2) {
        // Both fragments need their query set before the cache can cost them; this also overwrites
        // any earlier name and query on them.
        o1.setQuery(fragmentation);
        o2.setQuery(fragmentation);
        try {
          return AlgorithmCache.getInstance(fragmentation.name).getCost(o2, fragmentation)
            .compareTo(AlgorithmCache.getInstance(fragmentation.name).getCost(o1, fragmentation));
        } catch (CostFunctionException e) {
          e.getOriginalException().printStackTrace();
          e.printStackTrace();
          // A failed cost lookup treats the pair as equal, so the order may be partial but sorting
          // still completes.
          return 0;
        }
      }
    });
  }

}
