/*
 * Maps a FragmentationAlgorithm value to a concrete Algorithm subclass. Two overloads mirror the
 * two Algorithm constructors: one builds estimators on database statistics tables through a
 * connection, the other on a MinMaxSummary. In both, the REFORMULATION and SINGLE_ATOM cases
 * receive no Config, and any value not listed throws UnsupportedFragmentationAlgorithmException.
 */
package fr.inria.oak.qf;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.estimator.MinMaxSummary;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;

import java.sql.Connection;

public class AlgorithmFactory {
	public static Algorithm createAlgorithm(
		final FragmentationAlgorithm algorithm,
		final Connection conn,
		final String encodedTriplesTableName,
		final String statisticsTableNamePrefix,
		final String statisticsTableNameSuffix,
		final Reasoner reasoner,
		final String name,
		final ConjunctiveQuery query,
		final Config config
	) throws UnsupportedFragmentationAlgorithmException, ReasonerException {
		// Each case passes the connection, table names, reasoner, query name and query in the same
		// order; the five remaining algorithms also get the Config.
		switch( algorithm ) {
		case REFORMULATION:
			// Config is passed neither to this algorithm nor to SINGLE_ATOM.
			return new ReformulationAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query );

		case SINGLE_ATOM:
			return new SingleAtomAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query );

		case GREEDY:
			return new GreedyAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config );

		// The WITH_CHECK variants are separate classes from their plain counterparts, chosen by
		// their own enum values.
		case GREEDY_WITH_CHECK:
			return new GreedyWithPlainReformulationFragmentationCheckAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config );

		case SHARP_GREEDY:
			return new SharpGreedyAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config );

		case SHARP_GREEDY_WITH_CHECK:
			return new SharpGreedyWithPlainReformulationFragmentationCheckAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config );

		case EXHAUSTIVE:
			return new ExhaustiveAlgorithm( conn, encodedTriplesTableName, statisticsTableNamePrefix, statisticsTableNameSuffix, reasoner, name, query, config );

		// Reached by any enum value with no case above, for example one added to
		// FragmentationAlgorithm without a matching branch here.
		default:
			throw new UnsupportedFragmentationAlgorithmException( algorithm );
		}
	}

	public static Algorithm createAlgorithm(
		final FragmentationAlgorithm algorithm,
		final MinMaxSummary summary,
		final Reasoner reasoner,
		final String name,
		final ConjunctiveQuery query,
		final Config config
	) throws UnsupportedFragmentationAlgorithmException, ReasonerException {
		// Same mapping as the overload above, with the summary in place of the connection and the
		// three table names.
		switch( algorithm ) {
		case REFORMULATION:
			return new ReformulationAlgorithm( summary, reasoner, name, query );

		case SINGLE_ATOM:
			return new SingleAtomAlgorithm( summary, reasoner, name, query );

		case GREEDY:
			return new GreedyAlgorithm( summary, reasoner, name, query, config );

		case GREEDY_WITH_CHECK:
			return new GreedyWithPlainReformulationFragmentationCheckAlgorithm( summary, reasoner, name, query, config );

		case SHARP_GREEDY:
			return new SharpGreedyAlgorithm( summary, reasoner, name, query, config );

		case SHARP_GREEDY_WITH_CHECK:
			return new SharpGreedyWithPlainReformulationFragmentationCheckAlgorithm( summary, reasoner, name, query, config );

		case EXHAUSTIVE:
			return new ExhaustiveAlgorithm( summary, reasoner, name, query, config );

		default:
			throw new UnsupportedFragmentationAlgorithmException( algorithm );
		}
	}
}
