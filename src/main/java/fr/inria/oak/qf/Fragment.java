package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class representing a query fragment.
 */
public class Fragment {

  // Query cardinality estimator.
  private CardinalityEstimatorWrapper cardinalityEstimator;
  // Fragment set of query atoms.
  private TreeSet<Atom> atoms;
  // Representation of fragment as conjunctive query.
  private ConjunctiveQuery query;
  // Query name (used for reasoner).
  private String name;

  /**
   * Constructor.
   * @param cardinalityEstimator Query cardinality estimator.
   */
  public Fragment(CardinalityEstimatorWrapper cardinalityEstimator) {
    // The atom set is ordered by id, so iteration order, getFirstAtom and the generated query name
    // follow ascending id; two atoms with the same id count as one.
    this.cardinalityEstimator = cardinalityEstimator;
    atoms = new TreeSet<>(new Comparator<Atom>() {
      @Override
      public int compare(Atom o1, Atom o2) {
        // Equality inside the set depends only on id, so contains and remove match any atom with
        // an equal id, not by reference.
        return o1.id.compareTo(o2.id);
      }
    });
  }

  /**
   * Constructor.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param atoms Atoms to include in the fragment.
   */
  public Fragment(CardinalityEstimatorWrapper cardinalityEstimator, Atom... atoms) {
    this(cardinalityEstimator);
    for (int i = 0; i < atoms.length; i++) {
      add(atoms[i]);
    }
  }

  /**
   * Constructor.
   * @param cardinalityEstimator Query cardinality estimator.
   * @param atoms Atoms to include in the fragment.
   */
  public Fragment(CardinalityEstimatorWrapper cardinalityEstimator, Collection<Atom> atoms) {
    this(cardinalityEstimator);
    for (Atom atom : atoms) {
      add(atom);
    }
  }

  /**
   * Copy constructor.
   * @param fragment Fragment to copy from.
   */
  public Fragment(Fragment fragment) {
    this(fragment.cardinalityEstimator);
    // Atoms are shared with the source fragment, not copied; the query and name are not carried
    // over, so setQuery must be called again before cardinality.
    atoms.addAll(fragment.atoms);
  }

  /**
   * Get all atoms.
   * @return The atoms.
   */
  public Set<Atom> getAtoms() {
    // Returns the live set, so changes made by the caller alter this fragment and its hash code.
    return atoms;
  }

  /**
   * Get first atom. The atoms are ordered based on their id.
   * @return The first atom.
   */
  public Atom getFirstAtom() {
    // Throws NoSuchElementException when the fragment is empty.
    return atoms.first();
  }

  /**
   * Add an atom in the fragment.
   * @param atom Atom to add.
   */
  public void add(Atom atom) {
    atoms.add(atom);
  }

  /**
   * Remove an atom from the fragment.
   * @param atom Atom to remove.
   */
  public void remove(Atom atom) {
    atoms.remove(atom);
  }

  /**
   * Get size (number of atoms).
   * @return The size.
   */
  public int size() {
    return atoms.size();
  }

  /**
   * Check if fragment is empty.
   * @return True if empty, else false.
   */
  public boolean isEmpty() {
    return atoms.isEmpty();
  }

  /**
   * Check if contains an atom.
   * @param atom Atom to check.
   * @return True if contains the atom, else false.
   */
  public boolean contains(Atom atom) {
    return atoms.contains(atom);
  }

  /**
   * Check if contains all the atoms existing in a given fragment.
   * @param fragment Fragment with the atoms to check.
   * @return True if contains all the atoms, else false.
   */
  public boolean contains(Fragment fragment) {
    for (Atom atom : fragment.atoms) {
      if (!atoms.contains(atom)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Check if contains an atom from a given triple pattern.
   * @param triplePattern Triple pattern with the atom to check.
   * @return True if contains the atom, else false.
   */
  public boolean contains(TriplePattern triplePattern) {
    for (Atom atom : atoms) {
      // Matching is by atom name against the pattern name, not by atom identity.
      if (atom.getName().equals(triplePattern.name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Estimate fragment cardinality using reasoner.
   * @return The cardinality.
   * @throws ReasonerException
   */
  public Double cardinality() throws ReasonerException {
    // The query is only built by setQuery, so a fragment must be bound to a fragmentation before
    // its cardinality can be estimated.
    if (query == null) {
      throw new IllegalArgumentException("Query is not set");
    }
    return cardinalityEstimator.estimationWithReasoner(getQueryName(), query);
  }

  /**
   * Get query name (used by the reasoner).
   * @return The query name.
   */
  public String getQueryName() {
    // For example, name "Q1" with atom ids 2 and 5 gives "Q1_FragmentSubQuery_2_5"; without a name
    // the prefix is dropped, giving "FragmentSubQuery_2_5".
    String queryName = (name != null ? name + "_" : "") + "FragmentSubQuery";
    for (Atom atom : atoms) {
      queryName += "_" + atom.id.toString();
    }
    return queryName;
  }

  /**
   * Create a conjunctive query for the fragment that is distinguish from the original query and set it as "query"
   * variable.
   * @param fragmentation Fragmentation, whose query (in conjunctive query format) will be used to create the
   *        distinguish fragment query.
   */
  public void setQuery(Fragmentation fragmentation) {
    // The name is set before the query so later calls to getQueryName carry the fragmentation
    // prefix.
    name = fragmentation.getQueryName();
    query = getQuery(fragmentation);
  }

  /**
   * Create a conjunctive query for the fragment that is distinguish from the original query.
   * @param fragmentation Fragmentation, whose query (in conjunctive query format) will be used to create the
   *        distinguish fragment query.
   * @return The conjunctive query of the fragment.
   */
  public ConjunctiveQuery getQuery(Fragmentation fragmentation) {
    return new ConjunctiveQuery(getQueryHead(fragmentation), getQueryBody());
  }

  /**
   * Create the head of the fragment query.
   * @param fragmentation Fragmentation, whose query (in conjunctive query format) will be used to create the
   *        distinguish fragment query head.
   * @return The head terms.
   */
  public List<Term> getQueryHead(Fragmentation fragmentation) {
    List<Term> head = new ArrayList<>();
    for (Atom atom : atoms) {
      for (Term term : atom.query.getHead()) {
        // The cast assumes every head term of an atom query is a Variable; any other term type
        // throws ClassCastException here.
        if (!head.contains(term) && isDistinguished((Variable) term, fragmentation)) {
          head.add(term);
        }
      }
    }
    return head;
  }

  /**
   * Create the body of the fragment query.
   * @return The query body.
   */
  public List<TriplePattern> getQueryBody() {
    List<TriplePattern> body = new ArrayList<>();
    for (Atom atom : atoms) {
      body.add(atom.getTriplePattern());
    }
    return body;
  }

  @Override
  public String toString() {
    return atoms.toString();
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    for (Atom atom : atoms) {
      // Each atom adds 2^id, so for ids 0, 1 and 3 the hash is 1 + 2 + 8 = 11; the double sum is
      // narrowed back to int, so ids of 31 or more saturate and give poor spread, though equal
      // sets still hash equally.
      hashCode += Math.pow(2, atom.id);
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Fragment) {
      // Equality compares atom sets only; the estimator, name and query are ignored.
      if (atoms.equals(((Fragment) obj).getAtoms())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get all fragment variables.
   * @return The set of the variables.
   */
  private Set<Variable> getVariables() {
    Set<Variable> variables = new HashSet<>();
    for (Atom atom : atoms) {
      variables.addAll(atom.getVariables());
    }
    return variables;
  }

  /**
   * Check if there is a distinguished variable or not.
   * @param variable Variable to check about.
   * @param fragmentation Fragmentation, whose query (in conjunctive query format) will be used to create the
   *        distinguish fragment query.
   * @return True if the variable is distinguished, else false.
   */
  private boolean isDistinguished(Variable variable, Fragmentation fragmentation) {
    boolean distinguished = false;
    // Check if the variable is distinguished based on the query.
    if (fragmentation.getQuery().getHead().contains(variable)) {
      distinguished = true;
    }
    else {
      for (Fragment fragment : fragmentation.getFragments()) {
        // A variable is kept in the head when another fragment also uses it, since it is needed to
        // join the fragments back together; equals skips this fragment by its atoms.
        if (!equals(fragment) && fragment.getVariables().contains(variable)) {
          distinguished = true;
          break;
        }
      }
    }
    return distinguished;
  }

  public CardinalityEstimatorWrapper getCardinalityEstimator() {
	return cardinalityEstimator;
  }

}
