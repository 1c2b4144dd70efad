package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a collection of methods that are not specific to queries,
 * but that could be used by all of them.
 */
public class Utils {

    /**
     * Partitions the given patterns into sets of connected patterns.
     * Two triple patterns are connected if they share at least a variable.
     *
     * @param patterns patterns to be partitioned.
     * @return a collection of sets of connected triple patterns.
     */
    public static Collection<Set<TriplePattern>> partitionPatterns(
                                Collection<TriplePattern> patterns) {
        // associates each set of variables to the patterns that use exactly them
        Map<Set<Variable>, Set<TriplePattern>> result = new HashMap<>();

        for (TriplePattern p : patterns) {
            Set<Variable> v = new HashSet<Variable>(p.getVariables());

            // A pattern whose variable set matches an earlier one joins that group, so the first
            // pass groups only patterns with exactly equal variable sets.
            Set<TriplePattern> pp = result.get(v);
            if (pp == null) pp = new HashSet<>();
            pp.add(p);

            result.put(v, pp);
        }

        // Passes repeat until one merges nothing, as a pass may leave two groups that share a
        // variable through patterns each joined elsewhere.
        int groups;
        do {
            groups = result.size();
            for (TriplePattern p : patterns) {
                Set<Variable> pv = new HashSet<>(p.getVariables());

                // Loops over a snapshot so the removals and puts on result below do not disturb the
                // iteration over its keys.
                Map<Set<Variable>, Set<TriplePattern>> merged = new HashMap<>(result);
                // find the current statement's variables set
                Set<Variable> currVar = null;
                for (Set<Variable> vars: merged.keySet()) {
                    if (merged.get(vars).contains(p)) {
                        currVar = vars;
                        break;
                    }
                }
                // Not reached: a merge keeps every pattern of the groups it replaces, so some group
                // always holds the pattern.
                if (currVar == null) currVar = new HashSet<>(p.getVariables());

                // merge with the first other group sharing a variable with the pattern
                l1: for (Set<Variable> vars: merged.keySet()) {
                    // Skips the pattern's own group and groups with no variable in common with the
                    // pattern.
                    if (vars.equals(currVar) || Collections.disjoint(vars, pv)) continue l1;

                    Set<TriplePattern> pp = new HashSet<>(merged.get(vars));
                    pp.addAll(merged.get(currVar));

                    result.remove(vars);
                    result.remove(currVar);

                    // The key set is changed in place before it is put back; its hash is therefore
                    // recomputed by this put, but the same set object also remains a key in merged.
                    vars.addAll(currVar);

                    // A third group may already hold the merged key; its patterns join the merge.
                    Set<TriplePattern> kept = result.put(vars, pp);
                    if (kept != null) pp.addAll(kept);
                    // Only one merge per pattern in this pass, so a pattern touching several
                    // groups is joined to the first one found in map order.
                    break;
                }
            }
        } while (result.size() < groups);

        // Patterns with no variables all share the empty-set key and so end up in one group.
        return result.values();
    }

    /**
     * Calculates the patterns in the recursive set "to" that connect or are
     * connected with the given set "from".
     *
     * Example:
     * Given:
     * from = { (?X1, p3, ?Y1), (?X1, p1, ?Y1) };
     * to =   { (?X1, p2, ?Y2), (?X2, p2, ?Y1), (?X2, p1, ?Y2),
     *          (?X2, p2, ?Y2), (?X2, p4, ?Y3) }
     *
     * returns: { (?X1, p2, ?Y2), (?X2, p2, ?Y1), (?X2, p1, ?Y2),
     *            (?X2, p2, ?Y2), (?X2, p4, ?Y3) }
     *
     * Returns all patterns from the set "to" that by considering the patterns
     * from the "from" set with regard to variables (i.e. variables that appear in either
     * set could connect patterns from the other) then they introduce new variables and no other
     * statement from the set "to" is connected by considering both the union of "from" patterns
     * and the new pattern.
     *
     * @param from pattern used as the starting puzzle.
     * @param to patterns from which the patters that fit the given criteria should be returned.
     * @return subset of the patterns from "to" that connects (indirectly) to the given "from" patterns.
     */
    public static Collection<TriplePattern> connectedPatterns(
                                Collection<TriplePattern> from,
                                Collection<TriplePattern> to) {

        Set<TriplePattern> result = new HashSet<>();
        // Working copy of "to"; patterns are taken out of it once accepted, so each is returned at
        // most once and "to" is never changed.
        Set<TriplePattern> rest = new HashSet<>(to);

        Set<Variable> fromVars = new HashSet<>();
        for (TriplePattern f: from)
            fromVars.addAll(f.getVariables());

        boolean changed;

        // Repeats until a full pass adds nothing, because a pattern accepted late in a pass can
        // link patterns that were skipped earlier in that pass.
        do {
            changed = false;

            for (Iterator<TriplePattern> i = rest.iterator(); i.hasNext(); ) {
                TriplePattern t = i.next();

                // Connection is by shared variable only; with an empty "from" this is never true,
                // so the result is empty.
                boolean intersectCondition = !Collections.disjoint(fromVars, t.getVariables());

                if (intersectCondition) {
                    // Growing fromVars lets later patterns connect through this one, e.g. (?X2,
                    // p2, ?Y1) adds ?X2, which then brings in (?X2, p4, ?Y3).
                    fromVars.addAll(t.getVariables());
                    result.add(t);
                    i.remove();
                    changed = true;
                }
            }
        } while(changed);


        return result;
    }

    /**
     * Returns each variable once, in order of first appearance, walking patterns in the
     * collection's iteration order and terms as getVariables gives them.
     */
    public static List<Term> extractVariables(Collection<TriplePattern> patterns) {
        List<Term> result = new ArrayList<>();

        for (TriplePattern pattern: patterns) {
            for (Variable v: pattern.getVariables()) {
                // List.contains keeps the order but makes the method quadratic in the number of
                // variables.
                if (!result.contains(v))
                    result.add(v);
            }
        }

        return result;
    }

}
