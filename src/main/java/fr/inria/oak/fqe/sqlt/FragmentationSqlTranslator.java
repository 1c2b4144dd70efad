/*
 * Turns a fragmentation of a conjunctive query into one SQL query and records figures about the
 * work in a caller-supplied benchmark. The constructor checks coverage and indexes which head
 * terms each fragment exposes and which fragments share each variable. generateQuery asks the
 * reasoner to reformulate every fragment into a union of conjunctive queries, and the SQL
 * translator turns each union into a named subquery. With one fragment, that subquery is returned
 * directly. Otherwise a subclass assembles the subqueries, and this class supplies a SELECT over
 * the original head and WHERE equalities on shared variables.
 */
package fr.inria.oak.fqe.sqlt;

import com.google.common.base.Joiner;

import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.qf.Fragment;
import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.sqlt.SQLTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class capable of generating different types of SQL queries corresponding to a {@link Fragmentation}.
 *
 */
public abstract class FragmentationSqlTranslator {

    /** Logger. */
    protected static final Logger log = Logger.getLogger(FragmentationSqlTranslator.class);

    private final Reasoner reasoner;
    private final SQLTranslator translator;
    protected final Fragmentation fragmentation;
    protected final boolean mainQueryDistinctFlag;
    protected final String tableName;
    /**
     * Inverse index of the fragment heads: each variable maps to the set of fragments whose head
     * contains it. A set holding more than one fragment produces join equalities.
     */
    protected final Map<Variable, Set<Fragment>> variablesToFragmentsMapping;
    /**
     * Holds each fragment's head terms in order. A term's position plus one is taken as the number
     * in its column name within that fragment's subquery.
     */
    protected final Map<Fragment, List<Term>> fragmentsToTermsMapping;

    /**
     * Creates a translator that generates a Fragmentation Join Query (FJQ) corresponding to the given
     * QueryFragmentation.
     *
     * @param reasoner
     *            The reasoner.
     * @param translator
     *            The cq to sql translator.
     * @param fragmentation
     *            The query fragmentation the generated FJQ should correspond to.
     * @param mainQueryDistinctFlag
     *            Flag set to {@code true} to get distinct results in the main query.
     * @param tableName
     *            The name of the table to be used in SQL queries.
     * @throws QueryBodyCoverageException
     *             if the fragmentation does not cover the set of non-constant terms in the query body
     */
    public FragmentationSqlTranslator(final Reasoner reasoner, final SQLTranslator translator,
            final Fragmentation fragmentation, final boolean mainQueryDistinctFlag, final String tableName)
        throws QueryBodyCoverageException {
        // Coverage is checked before any field is set, so a fragmentation without full coverage
        // yields no instance.
        if (!fragmentation.hasCoverage()) {
            throw new QueryBodyCoverageException(fragmentation);
        }

        this.reasoner = reasoner;
        this.translator = translator;
        this.fragmentation = fragmentation;
        this.mainQueryDistinctFlag =
                mainQueryDistinctFlag;
        this.tableName = tableName;

        this.variablesToFragmentsMapping = new HashMap<>();
        this.fragmentsToTermsMapping = new HashMap<>();
        // Both indexes are filled once here and afterwards are only read, by the SELECT, join and
        // lookup helpers.
        populateVariablesToFragmentsAndFragmentsToTermsMappings();
    }

    /**
     * Generates a Fragmentation Join Query (FJQ) corresponding to the given QueryFragmentation.
     * @param benchmark
     *
     * @return FJQ query as a String.
     * @throws InexistentHeadTermException
     * @throws QueryConversionException 
     * @throws InvalidQueryException 
     * @throws ImmutablePropertyException 
     * @throws ReasonerException 
     */
    public final String generateQuery(TimedFragmentationTranslation benchmark) throws InexistentHeadTermException, QueryConversionException, InvalidQueryException, ImmutablePropertyException, ReasonerException {
        // Reformulation and translation run again on every call. Because the benchmark's setters
        // are write-once, one benchmark object can serve only a single call; a second call with it
        // throws ImmutablePropertyException.
        List<NamedSqlQuery> sqlQueries = getSubqueries(benchmark);

        if (fragmentation.size() == 1) {
            // A single fragment needs no join, so its subquery is used as is. If it lacks SELECT
            // DISTINCT, String.replace rewrites every SELECT in the text, nested ones included.
            // mainQueryDistinctFlag is not consulted on this path.
            return sqlQueries.get(0).query.contains("SELECT DISTINCT") ? sqlQueries.get(0).query : sqlQueries.get(0).query.replace("SELECT", "SELECT DISTINCT");
        } else {
            // Any other fragment count, zero included, goes to the subclass assembly.
            return generateQuery(sqlQueries);
        }
    }

    /**
     * Subclasses receive the subqueries in fragment order, each named by its fragment's query
     * name, and return the complete SQL text.
     */
    protected abstract String generateQuery(List<NamedSqlQuery> sqlQueries) throws InexistentHeadTermException;

    /**
     * Emits one entry per head variable of the original query, in head order, and skips constants.
     * Example: a variable at index 1 of fragment f0's head gives f0.<prefix>2, aliased as the
     * prefix followed by the variable's text minus its first character. If the head holds no
     * variables, the final cut removes the trailing space instead of a comma.
     */
    protected final String generateSelectClause() throws InexistentHeadTermException {
        String selectClause = "SELECT " + (mainQueryDistinctFlag ? "DISTINCT " : "");

        for (Term term : fragmentation.getQuery().getHead()) {
            if (term.isVariable()) {
                // When several fragments expose the variable, the one the map iteration reaches
                // first is used. The join equalities make their values equal anyway.
                Fragment fragment = getFragmentWithTermInTheHead(term);
                // This local shadows the tableName field. It holds the fragment's query name,
                // which is the alias of its subquery, not the SQL table.
                String tableName = fragment.getQueryName();
                int indexOf = fragmentsToTermsMapping.get(fragment).indexOf(term);
                int indexOfStartingFromOne = (indexOf + 1);
                String indexOfTermAsString = Integer.toString(indexOfStartingFromOne);
                String fieldName = SQLTranslator.ATTRIBUTES_PREFIX + indexOfTermAsString;
                selectClause += tableName + "." + fieldName + " AS " + SQLTranslator.ATTRIBUTES_PREFIX + term.toString().substring(1) + ",";
            }
        }

        //cut last comma from selectClause
        selectClause = selectClause.substring(0, selectClause.length() - 1) + " ";
        return selectClause;
    }

    /**
     * For a variable shared by n fragments, one fragment becomes the left side and n-1 equalities
     * link it to each of the others. Example: x in fragments A, B and C at head positions 0, 2 and
     * 1 yields A.<prefix>1=B.<prefix>3 and A.<prefix>1=C.<prefix>2. The choice of left fragment
     * and the clause order follow HashMap and HashSet iteration.
     */
    protected final String generateJoinClauses() {
        List<String> joinClauses = new ArrayList<>();
        for (Map.Entry<Variable, Set<Fragment>> entry : variablesToFragmentsMapping.entrySet()) {
            if (entry.getValue().size() > 1) {
                Variable variable = entry.getKey();
                Iterator<Fragment> iterator = entry.getValue().iterator();
                Fragment leftFragment = iterator.next();
                String leftClusterTableName = leftFragment.getQueryName();
                // indexOf returns the first position, so a variable repeated within one head is
                // joined through its first column.
                int leftClusterIndexOf = fragmentsToTermsMapping.get(leftFragment).indexOf(variable);
                int leftClusterIndexOfStartingFromOne = leftClusterIndexOf + 1;
                String leftClusterIndexOfStartingFromOneAsStr = Integer.toString(leftClusterIndexOfStartingFromOne);
                String leftClusterFieldName = SQLTranslator.ATTRIBUTES_PREFIX + leftClusterIndexOfStartingFromOneAsStr;
                while (iterator.hasNext()) {
                    Fragment rightFragment = iterator.next();
                    String rightClusterTableName = rightFragment.getQueryName();
                    int rightClusterIndexOf = fragmentsToTermsMapping.get(rightFragment).indexOf(variable);
                    int rightClusterIndexOfStartingFromOne = rightClusterIndexOf + 1;
                    String rightClusterIndexOfStartingFromOneAsStr = Integer.toString(rightClusterIndexOfStartingFromOne);
                    String rightClusterFieldName = SQLTranslator.ATTRIBUTES_PREFIX + rightClusterIndexOfStartingFromOneAsStr;
                    String joinClause = leftClusterTableName + "." + leftClusterFieldName + "=" + rightClusterTableName + "." + rightClusterFieldName;
                    joinClauses.add(joinClause);
                }
            }
        }

        // If no variable is shared, there is no WHERE clause and the fragments are cross joined.
        return joinClauses.isEmpty() ? "" : "WHERE " + Joiner.on(" AND ").join(joinClauses);
    }

    /**
     * @param benchmark 
     * @return The FJQ subqueries (cluster subqueries).
     * @throws QueryConversionException 
     * @throws InvalidQueryException 
     * @throws ImmutablePropertyException 
     * @throws ReasonerException 
     */
    private List<NamedSqlQuery> getSubqueries(TimedFragmentationTranslation benchmark) throws QueryConversionException, InvalidQueryException, ImmutablePropertyException, ReasonerException {
        // Every fragment is reformulated before any translation starts, so the two timings cover
        // separate phases.
        TimedReformulation benchmarkedReformulations = getBenchmarkedReformulations();
        // These setters throw ImmutablePropertyException if the benchmark already holds values,
        // which stops generation before any translation.
        benchmark.setReformulationTimeInMilliseconds(benchmarkedReformulations.getReformulationTimeInMilliseconds());
        List<NamedUnionOfConjunctivesQueries> reformulations = benchmarkedReformulations.getReformulations();
        benchmark.setNumberOfReformulations(benchmarkedReformulations.getNumberOfReformulations());

        long translationTimeInMilliseconds = 0;
        List<NamedSqlQuery> subQueries = new ArrayList<>();
        for (NamedUnionOfConjunctivesQueries reformulation : reformulations) {
            TimedTranslation benchmarkedTranslation = getBenchmarkedTranslation(reformulation.queries);
            translationTimeInMilliseconds += benchmarkedTranslation.getTranslationTimeInMilliseconds();
            // Each subquery keeps its fragment's query name, which later serves as its alias or
            // CTE name.
            subQueries.add(new NamedSqlQuery(reformulation.name, benchmarkedTranslation.getTranslation()));
        }
        benchmark.setTranslationTimeInMilliseconds(translationTimeInMilliseconds);
        return subQueries;
    }

    /**
     * @return The ucqs list corresponding to the fragments of the query.
     * @throws InvalidQueryException 
     * @throws ReasonerException 
     */
    private TimedReformulation getBenchmarkedReformulations() throws InvalidQueryException, ReasonerException {
        List<NamedUnionOfConjunctivesQueries> reformulations = new ArrayList<>();

        long start = 0;
        long end = 0;
        long reformulationTime = 0;
        // Each reformulate call is timed on its own with millisecond wall-clock readings, so a
        // call shorter than the clock's resolution can add zero.
        for (Fragment fragment : fragmentation.getFragments()) {
            start = System.currentTimeMillis();
            reformulations.add(new NamedUnionOfConjunctivesQueries(fragment.getQueryName(), this.reasoner.reformulate(fragment.getQueryName(), fragment.getQuery(fragmentation))));
            end = System.currentTimeMillis();
            reformulationTime += (end - start);
        }
        
        // Sums size() over all unions. For example, unions of sizes 3 and 2 give 5.
        int numberOfReformulations = 0;
        for (NamedUnionOfConjunctivesQueries reformulation : reformulations) {
            numberOfReformulations += reformulation.queries.size();
        }
        
        return new TimedReformulation(reformulationTime, reformulations, numberOfReformulations);
    }

    /**
     * @param reformulation
     * @return The SQL queries corresponding to the given UCQ.
     * @throws QueryConversionException
     */
    private TimedTranslation getBenchmarkedTranslation(final UnionOfConjunctiveQueries reformulation) throws QueryConversionException {
        // Only the translator call falls inside the timed span.
        long start = System.currentTimeMillis();
        String query = this.translator.translate(this.tableName, reformulation);
        long end = System.currentTimeMillis();

        return new TimedTranslation(end - start, query);
    }

    /**
     * Makes one pass over every fragment head. It stores the head list for position lookups and
     * adds the fragment to each of its variables' sets, creating a set the first time a variable
     * is seen. A variable repeated within one head still records the fragment once.
     */
    private void populateVariablesToFragmentsAndFragmentsToTermsMappings() {
        for (Fragment fragment : this.fragmentation.getFragments()) {
            List<Term> fragmentHead = fragment.getQueryHead(this.fragmentation);
            this.fragmentsToTermsMapping.put(fragment, fragmentHead);

            for (Term term : fragmentHead) {
                if (term.isVariable()) {
                    Variable variable = (Variable) term;
                    Set<Fragment> fragmentsForVariable = variablesToFragmentsMapping.get(variable);

                    if (null == fragmentsForVariable) {
                        fragmentsForVariable = new HashSet<>();
                        this.variablesToFragmentsMapping.put(variable, fragmentsForVariable);
                    }

                    fragmentsForVariable.add(fragment);
                }
            }
        }
    }

    /**
     * Searches the stored heads linearly; when several match, the result depends on HashMap
     * iteration order. It throws when a head variable of the query appears in no fragment head.
     */
    private Fragment getFragmentWithTermInTheHead(final Term term) throws InexistentHeadTermException {
        for (Map.Entry<Fragment, List<Term>> entry : this.fragmentsToTermsMapping.entrySet()) {
            if (entry.getValue().contains(term)) {
                return entry.getKey();
            }
        }
        throw new InexistentHeadTermException(term);
    }

    /**
     * Result of the reformulation phase: the total time, the named unions in fragment order and
     * their summed size.
     */
    private class TimedReformulation {
        private final long reformulationTimeInMilliseconds;
        private final List<NamedUnionOfConjunctivesQueries> reformulations;
        private final int numberOfReformulations;
        
        public TimedReformulation(long reformulationTimeInMilliseconds, List<NamedUnionOfConjunctivesQueries> reformulations, int numberOfReformulations) {
            this.reformulationTimeInMilliseconds = reformulationTimeInMilliseconds;
            this.reformulations = reformulations;
            this.numberOfReformulations = numberOfReformulations;
        }

        public final long getReformulationTimeInMilliseconds() {
            return reformulationTimeInMilliseconds;
        }

        public final List<NamedUnionOfConjunctivesQueries> getReformulations() {
            return reformulations;
        }
        
        public final int getNumberOfReformulations() {
            return numberOfReformulations;
        }
    }
    
    /**
     * One translator result paired with the time its translate call took.
     */
    private class TimedTranslation {
        private final long translationTimeInMilliseconds;
        private final String translation;
        
        public TimedTranslation(long translationTimeInMilliseconds, String translation) {
            this.translationTimeInMilliseconds = translationTimeInMilliseconds;
            this.translation = translation;
        }

        public final long getTranslationTimeInMilliseconds() {
            return translationTimeInMilliseconds;
        }

        public final String getTranslation() {
            return translation;
        }
    }
    
    /**
     * Pairs a union of conjunctive queries with the query name of the fragment it was reformulated
     * from.
     */
    private class NamedUnionOfConjunctivesQueries {
        public final String name;
        public final UnionOfConjunctiveQueries queries;
        
        public NamedUnionOfConjunctivesQueries(String name, UnionOfConjunctiveQueries queries) {
            this.name = name;
            this.queries = queries;
        }
    }
}
