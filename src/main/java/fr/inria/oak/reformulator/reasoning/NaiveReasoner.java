/*
 * Reformulates a conjunctive query by applying the full rule set repeatedly until no new query
 * appears, and returns every query reached as a union. The constructors take one schema or a
 * collection, and default the two rdf:type identifiers to URI.RDF_TYPE and QuickURI.RDF_TYPE. The
 * fields are protected so that subclasses can reuse the same schemas and identifiers.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.reformulator.rules.Rule;
import fr.inria.oak.reformulator.rules.RuleSetFactory;
import fr.inria.oak.reformulator.utilities.QuickURI;
import fr.inria.oak.reformulator.utilities.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class NaiveReasoner implements Reasoner {

	protected static Logger log = Logger.getLogger(NaiveReasoner.class);

	protected final String rdfTypeUri;
	protected final String rdfTypeQuickUri;
	protected Collection<Schema> schemas;

	public NaiveReasoner(Collection<Schema> schemas, String rdfTypeUri,
			String rdfTypeQuickUri) {
		this.schemas = schemas;
		this.rdfTypeUri = rdfTypeUri;
		this.rdfTypeQuickUri = rdfTypeQuickUri;
	}

	public NaiveReasoner(Schema schema, String rdfTypeUri,
			String rdfTypeQuickUri) {
		// A single schema is wrapped in a new one-element list.
		this(createCollection(schema), rdfTypeUri, rdfTypeQuickUri);
	}

	public NaiveReasoner(Collection<Schema> schemas, String rdfTypeUri) {
		this(schemas, rdfTypeUri, QuickURI.RDF_TYPE);
	}

	public NaiveReasoner(Schema schema, String rdfTypeUri) {
		this(createCollection(schema), rdfTypeUri, QuickURI.RDF_TYPE);
	}

	public NaiveReasoner(Collection<Schema> schemas) {
		this(schemas, URI.RDF_TYPE, QuickURI.RDF_TYPE);
	}

	public NaiveReasoner(Schema schema) {
		this(createCollection(schema), URI.RDF_TYPE, QuickURI.RDF_TYPE);
	}

	public Collection<Schema> getSchemas() {
		return schemas;
	}

	@Override
	public UnionOfConjunctiveQueries reformulate(ConjunctiveQuery query)
			throws ReasonerException {

		SignedConjunctiveQueriesSet conjunctiveQueries = new SignedConjunctiveQueriesSet();
		conjunctiveQueries.add(query);
		Set<ConjunctiveQuery> checked = new LinkedHashSet<>();
		Set<ConjunctiveQuery> unchecked = new LinkedHashSet<>();
		Collection<TriplePattern> body = query.getTriplePatterns();
		// The rule set is built again on each call from the two identifiers.
		Collection<Rule> rules = RuleSetFactory.createALLRuleSet(rdfTypeUri,
				rdfTypeQuickUri).getRules();

		// Rules are applied only at indexes below the original query's pattern count, whatever the
		// size of the derived query.
		int triplePatternsCount = body.size();

		// This is a fixpoint loop: it runs until every query in the set has been checked.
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

			// Derived queries join the set after the pass, so the set is not changed while it is
			// being iterated.
			conjunctiveQueries.addAll(unchecked);
			unchecked.clear();
		}

		return new UnionOfConjunctiveQueries(conjunctiveQueries.getQueries());
	}

	private static Collection<Schema> createCollection(Schema schema) {
		Collection<Schema> schemas = new ArrayList<>();
		schemas.add(schema);
		return schemas;
	}

	/*
	 * The name is not used here.
	 */
	@Override
	public UnionOfConjunctiveQueries reformulate(String name,
			ConjunctiveQuery query) throws ReasonerException {
		return reformulate(query);
	}

}
