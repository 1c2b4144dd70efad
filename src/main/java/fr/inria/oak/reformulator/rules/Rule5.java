/*
 * Rewrites a conjunctive query whose chosen triple pattern has rdf:type as a constant property and
 * a variable as its object. Each such variable is bound, in turn, to every class the schema lists.
 * `matches` decides whether the pattern qualifies, and `produce` re-checks it once per schema. For
 * each class, `produce` then substitutes the class URI for the variable in both the head and the
 * body. The results are collected into a `UnionOfConjunctiveQueries`.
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

public class Rule5 extends Rule {

	public Rule5(String rdfTypeUri, String rdfTypeQuickUri) {
		super(rdfTypeUri, rdfTypeQuickUri);
	}

	public Rule5() {
	}

	@Override
	public boolean matches(TriplePattern pattern, Schema schema) {
		// Variables and blank nodes are rejected here, before the cast to `Constant` below can
		// fail.
		if (!pattern.property.isConstant()) {
			return false;
		}

		Constant property = (Constant) pattern.property;
		// `isRdfType` comes from `Rule`; `Rule5Test` expects both the full rdf:type URI and the
		// qualified "rdf:type" form to pass.
		if (this.isRdfType(property) && pattern.object.isVariable()) {
			return true;
		}

		return false;
	}

	@Override
	public UnionOfConjunctiveQueries produce(int index, ConjunctiveQuery query, Collection<Schema> schemas) {
		// The `LinkedHashSet` keeps rewritings in the order they are produced. It also collapses
		// repeats, as far as `ConjunctiveQuery` equality allows, such as when two schemas list the
		// same class.
		Set<ConjunctiveQuery> conjunctiveQueries = new LinkedHashSet<ConjunctiveQuery>();

		List<Term> head = query.getHead();

		// `index` refers to a position in `getTriplePatterns()`, so the copy keeps the same order.
		List<TriplePattern> body = new ArrayList<TriplePattern>(query.getTriplePatterns());
		TriplePattern pattern = body.get(index);

		for (Schema schema : schemas) {
			// If `schemas` is empty or no schema matches, the result is an empty union.
			if (matches(pattern, schema)) {
				Variable object = (Variable) pattern.object;
				for (String clazz : schema.getAllClasses()) {
					Constant objectNew = new Constant.URI(clazz);

					// The head is rewritten too, so an answer variable bound to a class becomes
					// that constant in the output.
					List<Term> headAux = VariableUtils.replaceVariableInHead(head, object, objectNew);
					List<TriplePattern> bodyAux = VariableUtils.replaceVariableInBody(body, object, objectNew);

					conjunctiveQueries.add(new ConjunctiveQuery(headAux, bodyAux));
				}
			}
		}

		return new UnionOfConjunctiveQueries(conjunctiveQueries);
	}

}
