/*
 * Runs one conjunctive query split into a fragmentation supplied by the caller, and prints result
 * counts and execution times for the whole query and for each fragment. The constructor rebuilds a
 * Fragmentation from integer atom groups and chooses how the reasoner sees the RDFS schema: as
 * plain URIs when the query has unknown constants, otherwise encoded through the dictionary. start
 * measures the whole query first, then wraps each fragment as a one-fragment fragmentation of its
 * own sub-query. Each sub-query is counted through the reasoner and measured through the same
 * translation path. Every measured query is reformulated, translated to SQL and executed through
 * the inherited getQueryInfo overload, repeated according to the configured execution count.
 */
package fr.inria.oak.rdfqe;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.db.DatabaseHandlerFactory;
import fr.inria.oak.db.UnsupportedDatabaseEngineException;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslator;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslatorFactory;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.TimedFragmentationTranslation;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.qf.Atom;
import fr.inria.oak.qf.CardinalityEstimatorWrapper;
import fr.inria.oak.qf.Fragment;
import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.qf.IntFragment;
import fr.inria.oak.qf.IntFragmentation;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.ConcurrentReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.URI;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.utils.ConjunctiveQueryUtils;
import fr.inria.oak.utils.Debugger;
import fr.inria.oak.utils.SchemaUtils;

import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on inherited state: namedQuery, queryName, the dictionaries, the unknown-constants flag
 * and the getQueryInfo and averaging helpers.
 */
public class FragmentedReformulationRdfQueryExecutor extends RdbmsRdfQueryExecutor {

    /**
     * Built once from the integer fragmentation and reused by start for both the whole query and
     * its fragments.
     */
    private final Fragmentation fragmentation;
    private final Reasoner reasoner;

    public FragmentedReformulationRdfQueryExecutor(Config config,
            String queryName, IntFragmentation intFragmentation)
            throws IOException, IllegalArgumentException,
            ParseException, SchemaException, SQLException,
            UnsupportedDatabaseEngineException, DictionaryException,
            InexistentValueException {
        // Must run first, since createFragmentation reads the inherited namedQuery and the
        // reasoner choice reads the inherited dictionary and flag.
        super(config, queryName);
        this.fragmentation = createFragmentation(intFragmentation);
        Schema schema;
        // The schema is parsed from the configured RDFS file, and the reader is closed once
        // parsing ends.
        try (FileReader reader = new FileReader(config.getRdfsFile())) {
            schema = new Schema(reader);
        }
        // With unknown constants, the reasoner keeps URIs and gets rdf:type as a URI. Otherwise
        // the schema and rdf:type are both converted to dictionary keys, so reasoning happens in
        // the same encoded space as the query.
        if (this.queryWithUnknownCostants) {
            this.reasoner = new ConcurrentReasoner(
                    config.getFragmentationAlgorithmThreads(), schema,
                    URI.RDF_TYPE);
        } else {
            this.reasoner = new ConcurrentReasoner(
                    config.getFragmentationAlgorithmThreads(),
                    SchemaUtils.encode(schema, this.encodingDictionary), this.encodingDictionary
                            .getKey(URI.RDF_TYPE).toString());
        }
    }

    /**
     * Each integer in an IntFragment is an atom index. It is turned into an atom name with
     * getAtomName and looked up in the map from getAtoms. For example, elements [0, 2] give one
     * fragment holding atoms 0 and 2 of the named query.
     */
    private Fragmentation createFragmentation(IntFragmentation intFragmentation) {

        Debugger.log("IntFragmentation: " + intFragmentation.toString());

        Map<String, ConjunctiveQuery> atoms = ConjunctiveQueryUtils.getAtoms(
                this.namedQuery.name,
                this.namedQuery.query);

        Fragmentation fragmentation = new Fragmentation(null,
                this.namedQuery.name,
                this.namedQuery.query);

        for (IntFragment intFragment : intFragmentation.fragments) {
            // Fragments carry no cardinality estimator here because their grouping is given rather
            // than computed.
            Fragment fragment = new Fragment((CardinalityEstimatorWrapper) null);
            for (Integer element : intFragment.elements) {
                fragment.add(new Atom(
                        element,
                        atoms.get(ConjunctiveQueryUtils.getAtomName(
                                this.namedQuery.name, element)),
                        null));
            }
            fragmentation.add(fragment);
        }

        return fragmentation;
    }

    @Override
    @SuppressWarnings("boxing")
    protected void start() throws ReasonerException,
            UnsupportedDatabaseEngineException, SQLException,
            QueryConversionException, DictionaryException,
            InexistentKeyException, InvalidQueryException,
            UnsupportedSqlSyntaxException, QueryBodyCoverageException,
            InexistentHeadTermException, ImmutablePropertyException {

        DatabaseHandler dbHandler = DatabaseHandlerFactory
                .createDatabaseHandler(this.config.getDataSource(),
                        this.dictionary);
        // The unknown-constants path takes its info from createQueryWitUnknownConstantsInfo
        // instead of translating the fragmentation.
        QueryInfo queryInfo = this.queryWithUnknownCostants ?
                createQueryWitUnknownConstantsInfo()
                : getQueryInfo(dbHandler, this.fragmentation);

        Map<Fragment, Integer> fragmentsReformulationSize = new HashMap<Fragment, Integer>();
        Map<Fragment, QueryInfo> fragmentsQueryInfo = new HashMap<Fragment, QueryInfo>();

        for (Fragment fragment : this.fragmentation.getFragments()) {
            // Binds the fragment to the full fragmentation before its sub-query is read on the
            // next line.
            fragment.setQuery(this.fragmentation);
            ConjunctiveQuery subQuery = fragment.getQuery(this.fragmentation);
            Fragmentation subQueryFragmentation = new Fragmentation(
                    null,
                    fragment.getQueryName(),
                    subQuery);
            // The sub-query goes through the same translator path as the whole query, as a
            // fragmentation with this single fragment.
            subQueryFragmentation.add(fragment);
            // The reformulation count comes straight from the reasoner, separately from the timed
            // translation done by getQueryInfo.
            fragmentsReformulationSize.put(fragment,
                    this.reasoner.reformulate(subQuery).size());
            fragmentsQueryInfo.put(fragment,
                    getQueryInfo(dbHandler, subQueryFragmentation));
        }

        System.out.println("Query name: " + this.queryName);
        System.out.println("Fragmentation: " + this.fragmentation.toString());
        // Queries with unknown constants carry no reformulation count.
        if (queryInfo.numberOfReformulations != null) {
            System.out.println("Number of reformulations: "
                    + Integer.toString(queryInfo.numberOfReformulations));
        }
        System.out.println("Results count: "
                + Integer.toString(queryInfo.resultsCount));
        System.out.println("Execution times (ms): "
                + Arrays.toString(queryInfo.executionTimesInMilliseconds));
        System.out
                .println("Average execution time (ms): "
                        + Double.toString(getQueryExecutionAverageTimeInMilliseconds(queryInfo.executionTimesInMilliseconds))
                        + "\n");

        // Reads back the per-fragment values stored in the two maps above, visiting fragments in
        // getFragments order.
        for (Fragment fragment : this.fragmentation.getFragments()) {
            System.out.println("\tFragment: " + fragment.toString());
            System.out.println("\tNumber of reformulations: "
                    + Integer.toString(fragmentsReformulationSize.get(fragment)));
            System.out.println("\tResults count: "
                    + Integer.toString(fragmentsQueryInfo.get(fragment).resultsCount));
            System.out.println("\tExecution times (ms): "
                    + Arrays.toString(fragmentsQueryInfo.get(fragment).executionTimesInMilliseconds));
            System.out
                    .println("\tAverage execution time (ms): "
                            + Double.toString(getQueryExecutionAverageTimeInMilliseconds(fragmentsQueryInfo.get(fragment).executionTimesInMilliseconds))
                            + "\n");
        }
    }

    /**
     * Builds a translator for the configured syntax, reasoner, base translator, distinct flag and
     * table name. generateQuery fills the benchmark with reformulation time, translation time and
     * reformulation count. For example, 120 ms plus 30 ms is logged as 150(120 ms + 30 ms) ms.
     */
    private QueryInfo getQueryInfo(DatabaseHandler dbHandler,
            Fragmentation fragmentation) throws QueryConversionException,
            SQLException, DictionaryException, InexistentKeyException,
            UnsupportedSqlSyntaxException, QueryBodyCoverageException,
            InvalidQueryException, InexistentHeadTermException,
            ImmutablePropertyException, ReasonerException {
        FragmentationSqlTranslator fragmentationSqlTranslator = FragmentationSqlTranslatorFactory
                .createFragmentationSqlTranslator(
                        this.config.getQuerySyntax(),
                        this.reasoner,
                        this.config.getTranslator(),
                        fragmentation,
                        this.config.getSqlTranslatorMainQueryDistinctFlag(),
                        getTableName()
                );
        TimedFragmentationTranslation benchmark = new TimedFragmentationTranslation();
        Debugger.log("Starting query reformulation & translation to SQL...");
        String sqlQuery = fragmentationSqlTranslator.generateQuery(benchmark);
        Debugger.log("Query reformulation & translation to SQL finished after "
                + Long.toString(
                        benchmark.getReformulationTimeInMilliseconds()
                                + benchmark.getTranslationTimeInMilliseconds())
                + "(" + Long.toString(
                        benchmark.getReformulationTimeInMilliseconds())
                + " ms + "
                + Long.toString(benchmark.getTranslationTimeInMilliseconds())
                + " ms) ms.");
        // The inherited overload executes the generated SQL and pairs its results with the
        // reformulation count.
        return getQueryInfo(
                dbHandler,
                sqlQuery, benchmark.getNumberOfReformulations());
    }
}
