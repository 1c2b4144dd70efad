/*
 * Reformulates a conjunctive query in three steps, using the inherited schemas and rdf:type
 * identifiers. First the query is expanded with a rule set that binds variables standing for
 * relations. Next, each distinct triple pattern in those queries is saturated on its own with
 * first-order rules, giving one bucket per pattern. Last, each expanded query is rebuilt as the
 * cartesian product of its patterns' buckets. The saturation step and the building step each run
 * on a fixed pool of the configured size, which is created and shut down within the same call.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.rules.FOLRule;
import fr.inria.oak.reformulator.rules.Rule;
import fr.inria.oak.reformulator.rules.RuleSetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrentReasoner extends NaiveReasoner {

	/**
	 * Size of each pool; Executors.newFixedThreadPool throws IllegalArgumentException when it is
	 * zero or negative.
	 */
	private final int threads;

	public ConcurrentReasoner(int threads, Collection<Schema> schemas,
			String rdfTypeUri, String rdfTypeQuickUri) {
		super(schemas, rdfTypeUri, rdfTypeQuickUri);
		this.threads = threads;
	}

	public ConcurrentReasoner(int threads, Schema schema, String rdfTypeUri,
			String rdfTypeQuickUri) {
		super(schema, rdfTypeUri, rdfTypeQuickUri);
		this.threads = threads;
	}

	public ConcurrentReasoner(int threads, Collection<Schema> schemas,
			String rdfTypeUri) {
		super(schemas, rdfTypeUri);
		this.threads = threads;
	}

	public ConcurrentReasoner(int threads, Schema schema, String rdfTypeUri) {
		super(schema, rdfTypeUri);
		this.threads = threads;
	}

	public ConcurrentReasoner(int threads, Collection<Schema> schemas) {
		super(schemas);
		this.threads = threads;
	}

	public ConcurrentReasoner(int threads, Schema schema) {
		super(schema);
		this.threads = threads;
	}

	/**
	 * The order matters: buckets are built from the preprocessed queries, so every pattern that
	 * createQueries looks up has an entry.
	 */
	@Override
	public UnionOfConjunctiveQueries reformulate(ConjunctiveQuery query)
			throws ReasonerException {
		// preprocess the query
		SignedConjunctiveQueriesSet preprocessedQueries = preprocessQuery(query);
		// create triple patterns buckets
		Map<TriplePattern, Set<TriplePattern>> buckets = createTriplePatternsBuckets(preprocessedQueries);
		// create the queries
		return createQueries(preprocessedQueries, buckets);
	}

	private Map<TriplePattern, Set<TriplePattern>> createTriplePatternsBuckets(
			SignedConjunctiveQueriesSet preprocessedQueries)
			throws ReasonerException {

		ExecutorService executorService = Executors.newFixedThreadPool(threads);
		// Tracking the patterns already seen gives one task per distinct pattern, so equal
		// patterns in different queries share one bucket.
		Set<TriplePattern> patterns = new HashSet<>();
		Set<Callable<FOLReasonerResult>> callables = new HashSet<>();

		for (ConjunctiveQuery q : preprocessedQueries.getQueries()) {

			for (TriplePattern p : q.getTriplePatterns()) {
				if (!patterns.contains(p)) {
					patterns.add(p);
					callables.add(new FOLReasonerTask(p));
				}
			}
		}

		List<Future<FOLReasonerResult>> futures;
		// The finally block shuts the pool down also when an exception is thrown, so its threads
		// do not outlive the call.
		try {
			try {
				// invokeAll blocks until every task has finished or failed.
				futures = executorService.invokeAll(callables);
			} catch (InterruptedException e) {
				throw new ReasonerException(e);
			}

			Map<TriplePattern, Set<TriplePattern>> buckets = new ConcurrentHashMap<>();

			for (Future<FOLReasonerResult> future : futures) {
				try {
					// get() rethrows a task's failure as ExecutionException; the first failure met
					// ends the loop as a ReasonerException.
					FOLReasonerResult result = future.get();
					buckets.put(result.pattern, result.bucket.getPatterns());
				} catch (InterruptedException e) {
					throw new ReasonerException(e);
				} catch (ExecutionException e) {
					throw new ReasonerException(e);
				}
			}

			return buckets;
		} finally {
			executorService.shutdown();
		}
	}

	private UnionOfConjunctiveQueries createQueries(
			SignedConjunctiveQueriesSet preprocessedQueries,
			Map<TriplePattern, Set<TriplePattern>> buckets)
			throws ReasonerException {

		ExecutorService executorService = Executors.newFixedThreadPool(threads);
		Set<Callable<SignedConjunctiveQueriesSet>> callables = new HashSet<>();

		for (ConjunctiveQuery q : preprocessedQueries.getQueries()) {
			callables.add(new CreateQueryTask(q, buckets));
		}

		List<Future<SignedConjunctiveQueriesSet>> futures;
		try {
			try {
				futures = executorService.invokeAll(callables);
			} catch (InterruptedException e) {
				throw new ReasonerException(e);
			}

			SignedConjunctiveQueriesSet queries = new SignedConjunctiveQueriesSet();

			for (Future<SignedConjunctiveQueriesSet> future : futures) {
				SignedConjunctiveQueriesSet result;
				try {
					result = future.get();
					// Each task's queries are merged into one set before they are wrapped as the
					// union.
					queries.addAll(result);
				} catch (InterruptedException e) {
					throw new ReasonerException(e);
				} catch (ExecutionException e) {
					throw new ReasonerException(e);
				}
			}

			return new UnionOfConjunctiveQueries(queries.getQueries());
		} finally {
			executorService.shutdown();
		}
	}

	/**
	 * Builds the cartesian product of the buckets by splitting the list in half, then joining
	 * every left body with every right body. Example: bucket sizes [2,3,1] split into [2] and
	 * [3,1]; these give 2 and 3×1=3 bodies, so 6 bodies of 3 patterns each. The list needs at
	 * least one bucket, and an empty bucket makes the whole product empty.
	 */
	private Collection<List<TriplePattern>> createQueriesBodies(
			List<Set<TriplePattern>> buckets) {
		Collection<List<TriplePattern>> bodies = new ArrayList<>();

		if (buckets.size() == 1) {
			for (TriplePattern pattern : buckets.get(0)) {
				List<TriplePattern> body = new ArrayList<>();
				// Each body gets its own new TriplePattern built from the bucket pattern's fields,
				// not the bucket's instance.
				body.add(new TriplePattern(pattern.subject, pattern.property,
						pattern.object, pattern.name));
				bodies.add(body);
			}
			return bodies;
		}

		int pivot = buckets.size() / 2;
		Collection<List<TriplePattern>> bodiesLeft = createQueriesBodies(buckets
				.subList(0, pivot));
		Collection<List<TriplePattern>> bodiesRight = createQueriesBodies(buckets
				.subList(pivot, buckets.size()));

		for (List<TriplePattern> bodyLeft : bodiesLeft) {
			for (List<TriplePattern> bodyRight : bodiesRight) {
				// Left patterns come first, so each body keeps its patterns in the same order as
				// the buckets.
				List<TriplePattern> body = new ArrayList<>(bodyLeft);
				body.addAll(bodyRight);
				bodies.add(body);
			}
		}

		return bodies;
	}

	/**
	 * Expands the query to a fixpoint: every query not yet checked has each rule applied at each
	 * pattern index, and the new queries join the set after the pass. The indexes run only up to
	 * the pattern count of the original query.
	 */
	private SignedConjunctiveQueriesSet preprocessQuery(ConjunctiveQuery query) {
		SignedConjunctiveQueriesSet conjunctiveQueries = new SignedConjunctiveQueriesSet();
		conjunctiveQueries.add(query);
		Set<ConjunctiveQuery> checked = new LinkedHashSet<>();
		Set<ConjunctiveQuery> unchecked = new LinkedHashSet<>();
		Collection<TriplePattern> body = query.getTriplePatterns();
		int triplePatternsCount = body.size();

		Collection<Rule> rules = RuleSetFactory
				.createVariablesCorrespondingToRelationsBindingRuleSet(
						rdfTypeUri, rdfTypeQuickUri).getRules();
		// The loop ends only when a pass adds no query that is not already checked.
		while (!checked.containsAll(conjunctiveQueries.getQueries())) {

			for (ConjunctiveQuery current : conjunctiveQueries.getQueries()) {

				if (!checked.contains(current)) {

					for (short j = 0; j < triplePatternsCount; j++) {
						for (Rule rule : rules) {							
							unchecked
									.addAll(rule.produce(j, current, schemas)
											.getConjunctiveQueries());
						}
					}

					checked.add(current);
				}
			}

			// New queries are added after the pass rather than during it, so the set is never
			// changed while it is being iterated.
			conjunctiveQueries.addAll(unchecked);
			unchecked.clear();
		}

		return conjunctiveQueries;
	}

	/**
	 * For one expanded query, it yields that query plus one query per body from the product of its
	 * patterns' buckets, each with a copy of the original head.
	 */
	private class CreateQueryTask implements
			Callable<SignedConjunctiveQueriesSet> {

		private final ConjunctiveQuery query;
		private final Map<TriplePattern, Set<TriplePattern>> buckets;

		public CreateQueryTask(ConjunctiveQuery query,
				Map<TriplePattern, Set<TriplePattern>> buckets) {
			this.query = query;
			this.buckets = buckets;
		}

		@Override
		public SignedConjunctiveQueriesSet call() throws Exception {
			return createQueries();
		}

		private SignedConjunctiveQueriesSet createQueries() {

			List<Set<TriplePattern>> queryBuckets = new ArrayList<>();

			for (TriplePattern p : query.getTriplePatterns()) {
				// This relies on the shared map holding a bucket for every pattern of the query;
				// it is only read here.
				queryBuckets.add(buckets.get(p));
			}

			SignedConjunctiveQueriesSet queries = new SignedConjunctiveQueriesSet();
			// The unexpanded query is kept in the result next to the rewritten ones.
			queries.add(query);

			Collection<List<TriplePattern>> bodies = createQueriesBodies(new ArrayList<>(
					queryBuckets));

			for (Collection<TriplePattern> body : bodies) {
				queries.add(new ConjunctiveQuery(
						new ArrayList<>(query.getHead()), body));
			}

			return queries;
		}

	}

	/**
	 * Pairs a pattern with its saturated bucket, so results can be keyed by pattern after
	 * invokeAll.
	 */
	private class FOLReasonerResult {

		public final TriplePattern pattern;
		public final FreeVariableRenameTriplePatternSet bucket;

		public FOLReasonerResult(TriplePattern pattern,
				FreeVariableRenameTriplePatternSet bucket) {
			this.pattern = pattern;
			this.bucket = bucket;
		}

	}

	/**
	 * Saturates one pattern with the first-order rule set, and returns every pattern reached that
	 * is not a renamed duplicate.
	 */
	private class FOLReasonerTask implements Callable<FOLReasonerResult> {

		private final TriplePattern pattern;

		public FOLReasonerTask(TriplePattern pattern) {
			this.pattern = pattern;
		}

		@Override
		public FOLReasonerResult call() throws Exception {

			// The bucket starts with the pattern itself, so every bucket holds its own pattern.
			FreeVariableRenameTriplePatternSet bucket = new FreeVariableRenameTriplePatternSet();
			bucket.add(pattern);

			Set<TriplePattern> checked = new LinkedHashSet<>();
			Set<TriplePattern> unchecked = new LinkedHashSet<>();

			Collection<Rule> rules = RuleSetFactory.createFOLRuleSet(
					rdfTypeUri, rdfTypeQuickUri).getRules();

			// Patterns that the bucket rejects as duplicates never join it, so they are not
			// processed again, and the loop ends once the rules produce no new signature.
			while (!checked.containsAll(bucket.getPatterns())) {

				for (TriplePattern current : bucket.getPatterns()) {

					if (!checked.contains(current)) {

						for (Rule rule : rules) {
							// The cast relies on createFOLRuleSet returning only FOLRule
							// instances; any other rule would fail here and surface as an
							// ExecutionException.
							unchecked.addAll(((FOLRule) rule).produce(current,
									schemas));
						}

						checked.add(current);
					}
				}

				bucket.addAll(unchecked);
				unchecked.clear();
			}

			return new FOLReasonerResult(pattern, bucket);

		}

	}

}
