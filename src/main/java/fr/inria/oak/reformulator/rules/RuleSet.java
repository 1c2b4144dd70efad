package fr.inria.oak.reformulator.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered set of rules, applied in the order they were given.
 */
public class RuleSet {
	private final List<Rule> rules;

	public RuleSet(Collection<Rule> rules) {
		// The given collection is copied, but getRules returns this list itself.
		this.rules = new ArrayList<Rule>(rules);
	}

	public Collection<Rule> getRules() {
		return rules;
	}
}
