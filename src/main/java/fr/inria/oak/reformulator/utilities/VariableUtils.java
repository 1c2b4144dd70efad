package fr.inria.oak.reformulator.utilities;

import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class with general functions for manipulation of variables in queries.
 *
 */
public class VariableUtils {
    /**
     * Both the generator and isFreeVariable depend on this prefix; changing it changes which
     * variables count as fresh.
     */
    public static final String FRESH_VARIABLE_PREFIX = "$FV_";
    /**
     * Shared by all callers and never reset, so names keep growing for the life of the JVM; the
     * increment is not synchronized.
     */
    private static int freshVariableCount = 0;

    /**
     * Generate a fresh variable. It is guaranteed to return different variables at different calls.
     *
     * <b>Note:</b> the returned fresh variable have names starting with "$FV_".<br/>
     * The generation of fresh variables does not guarantee that a
     * fresh variable with a certain name haven't been used so far and thus if a user adds
     * a variable with the name for a fresh variable this might lead to problems.
     *
     * @return a fresh variable
     */
    public static Variable generateFreshVariable() {
        // Post-increment uses the current count, so the first call yields "$FV_0", the second
        // "$FV_1".
        return new Variable(FRESH_VARIABLE_PREFIX + freshVariableCount++);
    }

    /**
     * Returns a new list and leaves head unchanged; every matching variable is replaced, constants
     * with the same name are not.
     */
    public static List<Term> replaceVariableInHead(List<Term> head, Variable toReplace, Term replacement) {
        List<Term> newHead = new ArrayList<Term>();

        for (Term term : head) {
            if (term.isVariable() && term.equals(toReplace))
                    newHead.add(replacement);
            else
                newHead.add(term);
        }
        return newHead;
    }

    /**
     * Returns a new list; patterns without the variable are reused as is, the others are rebuilt
     * keeping their name.
     */
    public static List<TriplePattern> replaceVariableInBody(List<TriplePattern> body, Variable toReplace, Term replacement) {
        List<TriplePattern> newBody = new ArrayList<TriplePattern>();

        for (TriplePattern currentAtom : body) {
            // Checks membership first so unaffected patterns are not rebuilt.
            if (currentAtom.getVariables().contains(toReplace)) {
                // substitute the replacement for each occurrence of the variable
                Term newSubject = currentAtom.subject.isVariable() && toReplace.equals(currentAtom.subject) ?
                		replacement : currentAtom.subject;
                // A variable in property position is replaced too.
                Term newProperty = currentAtom.property.isVariable() && toReplace.equals(currentAtom.property) ?
                		replacement : currentAtom.property;
                Term newObject = currentAtom.object.isVariable() && toReplace.equals(currentAtom.object) ? 
                		replacement : currentAtom.object;

                TriplePattern newTP = new TriplePattern(newSubject, newProperty, newObject, currentAtom.name);

                newBody.add(newTP);
            } else {
                newBody.add(currentAtom);
            }
        }
        return newBody;
    }

    /**
     * Checks whether the given <code>variable</code> is a fresh variable, i.e., generated with
     * the help of {@link #generateFreshVariable()}.
     *
     * @param variable
     * @return true, iff <code>variable</code> is a fresh variable.
     */
    public static boolean isFreeVariable(Variable variable) {
        // Any variable whose name starts with the prefix counts, including user variables named
        // that way.
        return variable.name.startsWith(FRESH_VARIABLE_PREFIX);
    }
}
