/*
 * Contract for rules that rewrite one triple pattern into a set of alternative patterns, using one
 * or more schemas.
 */
package fr.inria.oak.reformulator.rules;

import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.util.Collection;
import java.util.Set;

public interface FOLRule {

    public Set<TriplePattern> produce(TriplePattern pattern, Collection<Schema> schemas);
}
