/*
 * Builds `RuleSet` instances from fixed selections of `Rule1` to `Rule6`, all sharing the same
 * rdf:type URIs. The ALL set holds all six rules. The FOL set holds rules 1 to 4. The
 * variable-binding set holds only rules 5 and 6, which bind a variable object of rdf:type or a
 * variable property to schema constants.
 */
package fr.inria.oak.reformulator.rules;

import java.util.Collection;
import java.util.LinkedHashSet;

public class RuleSetFactory {

	public static RuleSet createALLRuleSet(String rdfTypeUri, String rdfTypeQuickUri) {
		// `LinkedHashSet` preserves the order in which the rules are added.
		Collection<Rule> rules = new LinkedHashSet<Rule>();
		rules.add(new Rule1(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule2(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule3(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule4(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule5(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule6(rdfTypeUri, rdfTypeQuickUri));
		return new RuleSet(rules);
	}

	/**
	 * Leaves out `Rule5` and `Rule6`, so variable classes and properties stay unbound.
	 */
	public static RuleSet createFOLRuleSet(String rdfTypeUri, String rdfTypeQuickUri) {
		Collection<Rule> rules = new LinkedHashSet<Rule>();
		rules.add(new Rule1(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule2(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule3(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule4(rdfTypeUri, rdfTypeQuickUri));
		return new RuleSet(rules);
	}

	/**
	 * Holds only the two rules that turn a variable into a schema class or property.
	 */
	public static RuleSet createVariablesCorrespondingToRelationsBindingRuleSet(String rdfTypeUri,
			String rdfTypeQuickUri) {
		Collection<Rule> rules = new LinkedHashSet<Rule>();
		rules.add(new Rule5(rdfTypeUri, rdfTypeQuickUri));
		rules.add(new Rule6(rdfTypeUri, rdfTypeQuickUri));
		return new RuleSet(rules);
	}

}
