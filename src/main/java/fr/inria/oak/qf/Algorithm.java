/*
 * Base of the fragmentation searches. The constructor splits the query into single-atom queries
 * and gives each atom its reformulations and their estimated cardinalities. A subclass implements
 * _run, and run wraps it with a cost-function check and timing. During the search,
 * addAdequateMoves proposes, for each fragment and each atom, a Move that adds a connected atom
 * the fragment lacks; these moves are queued, and popMove takes them out in Move.sort order. A set
 * of visited fragmentations means each new fragmentation is proposed at most once, and progress,
 * counts and wrapper statistics are exposed for reporting.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslator;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslatorFactory;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.TimedFragmentationTranslation;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.Debugger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class Algorithm {
	protected static Logger log = Logger.getLogger( Algorithm.class );

	private final Config config;
	protected final String name;
	protected final ConjunctiveQuery query;
	protected final ReformulatorWrapper reformulator;
	protected final Collection<Atom> atoms;
	protected final CardinalityEstimatorWrapper cardinalityEstimator;
	/**
	 * Estimated cost by elapsed time in milliseconds. The LinkedHashMap keeps insertion order, and
	 * a second entry at the same millisecond replaces the first cost while keeping its place.
	 */
	private final Map<Long,Double> progression;
	/**
	 * Pending moves. They are not kept sorted between calls; popMove sorts them each time.
	 */
	private final List<Move> moves;
	/**
	 * Fragmentations already proposed by addMoveIfAdequate or recorded by a subclass, used so that
	 * the same fragmentation is never queued twice.
	 */
	private final Set<Fragmentation> visitedFragmentations;

	/**
	 * Counts calls to addAnalysedFragmentation, so a fragmentation recorded twice is counted twice
	 * even though the set holds it once.
	 */
	private int analysedFragmentations = 0;
	private long timeUsageInMilliseconds;

	public Algorithm(
		final Connection conn,
		final String encodedTriplesTableName,
		final String statisticsTableNamePrefix,
		final String statisticsTableNameSuffix,
		final Reasoner reasoner,
		final String name,
		final ConjunctiveQuery query,
		final Config config
	) throws ReasonerException {
		// Split the query into one single-atom query per atom, keyed by name; these keys feed the
		// estimator and the reformulation lookups.
		final Map<String,ConjunctiveQuery> atoms = ConjunctiveQueryUtils.getAtoms( name, query );

		this.name = name;
		this.query = query;
		this.config = config;
		reformulator = new ReformulatorWrapper( reasoner );
		// This variant reads statistics from the database tables; the other constructor uses a
		// MinMaxSummary instead.
		cardinalityEstimator = new CardinalityEstimatorWrapper( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reformulator, atoms );
		this.atoms = new ArrayList<Atom>();
		progression = new LinkedHashMap<Long,Double>();
		moves = new ArrayList<Move>();
		visitedFragmentations = new HashSet<Fragmentation>();

		// Runs last because each atom needs the reformulator and estimator built above.
		populateAtoms( atoms );
	}

	public Algorithm(
		final MinMaxSummary summary,
		final Reasoner reasoner,
		final String name,
		final ConjunctiveQuery query,
		final Config config
	) throws ReasonerException {
		final Map<String,ConjunctiveQuery> atoms = ConjunctiveQueryUtils.getAtoms( name, query );

		this.name = name;
		this.query = query;
		this.config = config;
		reformulator = new ReformulatorWrapper( reasoner );
		cardinalityEstimator = new CardinalityEstimatorWrapper( summary, reformulator );
		this.atoms = new ArrayList<Atom>();
		progression = new LinkedHashMap<Long,Double>();
		moves = new ArrayList<Move>();
		visitedFragmentations = new HashSet<Fragmentation>();

		populateAtoms( atoms );
	}

	/**
	 * Atom ids follow the map's iteration order, starting at 0, so three entries give ids 0, 1 and
	 * 2. Each Atom stores the reformulations of its query with their estimated cardinalities, all
	 * computed here up front.
	 */
	private void populateAtoms( final Map<String,ConjunctiveQuery> atoms ) throws ReasonerException {
		Integer i = 0;

		for( Map.Entry<String,ConjunctiveQuery> atom: atoms.entrySet() ) {
			this.atoms.add( new Atom(
				i, atom.getValue(),
				ConjunctiveQueryUtils.getReformulationsAndCardinalities( reformulator, cardinalityEstimator, atom.getKey(), atom.getValue() )
			) );

			i += 1;
		}
	}

	private void incrementAnalysedFragmentations() { analysedFragmentations += 1; }

	protected void addProgress( final long timeInMilliseconds, final double estimatedCost ) {
		progression.put( timeInMilliseconds, estimatedCost );
	}

	protected void addAnalysedFragmentation( Fragmentation fragmentation ) {
		visitedFragmentations.add( fragmentation );
		incrementAnalysedFragmentations();
	}

	protected boolean hadAnalyseFragmentation( Fragmentation fragmentation ) { return visitedFragmentations.contains( fragmentation ); }

	protected int possibleMovesCount() { return moves.size(); }

	protected boolean havePossibleMoves() { return !moves.isEmpty(); }

	/**
	 * Precondition: at least one move is queued, which havePossibleMoves checks; on an empty list
	 * it.next() throws NoSuchElementException. Sorting before each pop makes the removed move the
	 * first one in Move.sort order.
	 */
	protected Move popMove() {
		Move.sort( moves );

		Iterator<Move> it = moves.iterator();
		Move move = it.next();
		it.remove();
		return move;
	}

	protected String movesString() { return moves.toString(); }

	/**
	 * Subclasses put the search here and return the chosen fragmentation; callers go through run,
	 * which adds the checks and timing.
	 */
	protected abstract Fragmentation _run() throws InexistentFragmentException, IllegalStateException, CostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException;

	public abstract FragmentationAlgorithm getAlgorithmName();

	public Fragmentation run() throws InexistentFragmentException, IllegalStateException, CostFunctionException, MissingCostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		// Costs come from the static cost function in AlgorithmCache, so it must be set before any
		// run.
		if( !AlgorithmCache.hasCostFunction() ) throw new MissingCostFunctionException();

		Debugger.log( "Starting fragmentation algorithm..." );

		long start = System.currentTimeMillis();
		Fragmentation fragmentation = _run();
		// Wall-clock time of the search alone; construction, with its reformulation and estimation
		// work, is not counted.
		timeUsageInMilliseconds = System.currentTimeMillis() - start;

		Debugger.log( "Fragmentation algorithm finished after " + Long.toString( timeUsageInMilliseconds ) + " ms" );
		// The result must not be null, since its cost is printed here.
		Debugger.log( "Best fragmentation: " + fragmentation.toStringWithCost() );

		return fragmentation;
	}

	public Map<Long,Double> getProgression() { return progression; }

	public int getAnalysedFragmentations() { return analysedFragmentations; }

	public long getTimeUsageInMilliseconds() { return timeUsageInMilliseconds; }

	public long getReformulatorTimeUsageInMilliseconds() { return reformulator.getTimeUsageInMilliseconds(); }

	public int getReformulatorCacheHits() { return reformulator.getCacheHits(); }

	public int getReformulatorCacheMisses() { return reformulator.getCacheMisses(); }

	public long getCardinalityEstimatorTimeUsageInMilliseconds() { return cardinalityEstimator.getTimeUsageInMilliseconds(); }

	public int getCardinalityEstimatorCardinalitiesCacheHits() { return cardinalityEstimator.getCardinalitiesCacheHits(); }

	public int getCardinalityEstimatorCardinalitiesCacheMisses() { return cardinalityEstimator.getCardinalitiesCacheMisses(); }

	public int getCardinalityEstimatorQueriesCacheHits() { return cardinalityEstimator.getQueriesCacheHits(); }

	public int getCardinalityEstimatorQueriesCacheMisses() { return cardinalityEstimator.getQueriesCacheMisses(); }

	public int getCardinalityEstimatorEstimationsCount() { return cardinalityEstimator.getEstimationsCount(); }

	protected int addAdequateMoves( Fragmentation originalFragmentation ) throws InexistentFragmentException, CostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		// Without a cost bound, every adequate and unvisited move is queued.
		return addAdequateMoves( originalFragmentation, null );
	}

	/**
	 * Returns how many moves were queued over all fragment-atom pairs; for 2 fragments and 4
	 * atoms, 8 pairs are tried.
	 */
	protected int addAdequateMoves( Fragmentation originalFragmentation, Double bestFragmentationCost ) throws InexistentFragmentException, CostFunctionException, InvalidQueryException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		int adequateMoves = 0;

		for( Fragment fragment: originalFragmentation.getFragments() ) {
			for( Atom atom: atoms ) if( addMoveIfAdequate( originalFragmentation, fragment, atom, bestFragmentationCost ) ) adequateMoves += 1;
		}

		return adequateMoves;
	}

	protected boolean addMoveIfAdequate( Fragmentation originalFragmentation, Fragment fragment, Atom atom, Double bestFragmentationCost ) throws InexistentFragmentException, CostFunctionException, UnsupportedSqlSyntaxException, QueryBodyCoverageException, InvalidQueryException, InexistentHeadTermException, QueryConversionException, ImmutablePropertyException, ReasonerException {
		// A move only adds an atom that is outside the fragment and shares at least one variable
		// with one of the fragment's atoms.
		if( !fragment.contains( atom ) && isConnected( atom, fragment ) ) {
			final Move newMove = new Move( originalFragmentation, new Action( fragment, atom ) );

			if( !visitedFragmentations.contains( newMove.newFragmentation ) ) {
				// The fragmentation is marked visited before the cost and length checks, so one
				// rejected here is not tried again later.
				addAnalysedFragmentation( newMove.newFragmentation );

				// Ties are kept, so a cost equal to the bound passes; a null bound disables this
				// check.
				if( bestFragmentationCost == null || newMove.newFragmentation.getCost() <= bestFragmentationCost ) {
					String sqlQuery = null;

					// The SQL for the new fragmentation is generated only when a maximum query
					// length is set, so that its length can be compared.
					if( config.hasQueryMaxLength() ) {
						final FragmentationSqlTranslator fragmentationSqlTranslator = FragmentationSqlTranslatorFactory.createFragmentationSqlTranslator(
							config.getQuerySyntax(),
							reformulator,
							config.getTranslator(),
							newMove.newFragmentation,
							config.getSqlTranslatorMainQueryDistinctFlag(),
							config.getEncodedTriplesTableName()
						);
						final TimedFragmentationTranslation benchmark = new TimedFragmentationTranslation();

						sqlQuery = fragmentationSqlTranslator.generateQuery( benchmark );
					}

					// With a limit of 1000, a 1000-character query is accepted and a
					// 1001-character one is rejected. With no limit, any move that passed the cost
					// check is queued.
					if( !config.hasQueryMaxLength() || sqlQuery.length() <= config.getQueryMaxLength() ) {
						moves.add( newMove );
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * True if the atom shares a variable with any atom of the fragment; an empty fragment gives
	 * false.
	 */
	public static boolean isConnected( final Atom atom, final Fragment fragment ) {
		for( Atom a: fragment.getAtoms() ) if( areConnected( atom, a ) ) return true;
		return false;
	}

	/**
	 * Connectivity means a shared variable: atoms over ?x,?y and ?y,?z are connected through ?y.
	 */
	public static boolean areConnected( final Atom atom1, final Atom atom2 ) {
		final Set<Variable> variables = atom1.getVariables();
		variables.retainAll( atom2.getVariables() );
		return !variables.isEmpty();
	}
}
