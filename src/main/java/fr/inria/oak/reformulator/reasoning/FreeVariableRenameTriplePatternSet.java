/*
 * Keeps triple patterns in insertion order, but rejects any whose
 * TriplePatternUtils.freeVariableNameAvoidHashCode signature matches one it already holds.
 * Membership and duplicates are judged only by that int signature, never by equals on the
 * patterns.
 */
package fr.inria.oak.reformulator.reasoning;

import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.reformulator.utilities.TriplePatternUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class FreeVariableRenameTriplePatternSet {

	private Set<TriplePattern> patterns = new LinkedHashSet<>();
	private Set<Integer> signatures = new HashSet<>();

	/**
	 * Returns the live inner set; patterns added through it bypass the signature check.
	 */
	public Set<TriplePattern> getPatterns() {
		return patterns;
	}

	public int size() {
		return patterns.size();
	}

	/**
	 * Returns true only when the signature was new and the pattern was stored.
	 */
	public boolean add(TriplePattern pattern) {
		int hashCode = TriplePatternUtils
				.freeVariableNameAvoidHashCode(pattern);
		if (signatures.contains(hashCode)) {
			return false;
		} else {
			patterns.add(pattern);
			signatures.add(hashCode);
			return true;
		}
	}

	/**
	 * Reports true if at least one pattern was stored.
	 */
	public boolean addAll(Collection<TriplePattern> patterns) {

		boolean changed = false;

		for (TriplePattern pattern : patterns) {
			if (add(pattern)) {
				changed = true;
			}
		}

		return changed;
	}

	public boolean contains(TriplePattern pattern) {
		return signatures.contains(TriplePatternUtils
				.freeVariableNameAvoidHashCode(pattern));
	}

}
