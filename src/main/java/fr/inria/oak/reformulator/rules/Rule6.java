/*
 * Rewrites a query whose chosen triple pattern has a variable in the property position. It emits
 * one query with that variable bound to the rdf:type URI, plus one query for each property the
 * schema lists. `matches` accepts any variable property, whatever the subject or object. `produce`
 * delegates each substitution to `createQueryWithReplacedVariable`, which rewrites the head and
 * the body alike.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.reformulator.reasoning.Schema;
import fr.inria.oak.reformulator.utilities.VariableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Rule6 extends Rule {

	public Rule6(String rdfTypeUri, String rdfTypeQuickUri) {
		super(rdfTypeUri, rdfTypeQuickUri);
	}

	public Rule6() {
	}

	@Override
	public boolean matches(TriplePattern pattern, Schema schema) {
		// Only the property slot is inspected, so the subject and object may be any term kind, as
		// `Rule6Test` exercises.
		if (pattern.property.isVariable()) {
			return true;
		}

		return false;
	}

	@Override
	public UnionOfConjunctiveQueries produce(int index, ConjunctiveQuery query, Collection<Schema> schemas) {
		// Insertion order is kept. The rdf:type variant is added once per matching schema, so with
		// two schemas the set merges the duplicates as far as query equality allows.
		Set<ConjunctiveQuery> conjunctiveQueries = new LinkedHashSet<ConjunctiveQuery>();

		List<Term> head = query.getHead();

		List<TriplePattern> body = new ArrayList<TriplePattern>(query.getTriplePatterns());
		TriplePattern pattern = body.get(index);

		for (Schema schema : schemas) {
			if (matches(pattern, schema)) {
				Variable property = (Variable) pattern.property;

				// rdf:type is added explicitly, using the `rdfTypeUri` held by `Rule`, so type
				// triples are covered alongside the schema's properties.
				conjunctiveQueries.add(createQueryWithReplacedVariable(head, body, property,
						new Constant.URI(this.rdfTypeUri)));

				// A schema with no properties still yields the rdf:type variant.
				for (String schemaProperty : schema.getAllProperties()) {
					conjunctiveQueries.add(createQueryWithReplacedVariable(head, body, property,
							new Constant.URI(schemaProperty)));
				}
			}
		}

		return new UnionOfConjunctiveQueries(conjunctiveQueries);
	}

	/**
	 * Replaces `from` with `to` in both head and body, so that variables shared between them stay
	 * consistent.
	 */
	private ConjunctiveQuery createQueryWithReplacedVariable(List<Term> head, List<TriplePattern> body, Variable from,
			Term to) {
		List<Term> headAux = VariableUtils.replaceVariableInHead(head, from, to);
		List<TriplePattern> bodyAux = VariableUtils.replaceVariableInBody(body, from, to);

		return new ConjunctiveQuery(headAux, bodyAux);
	}

}
