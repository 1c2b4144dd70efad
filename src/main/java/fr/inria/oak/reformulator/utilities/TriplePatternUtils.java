package fr.inria.oak.reformulator.utilities;

import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;

public class TriplePatternUtils {
    
    /**
     * Computes a hash code of the triple pattern in which all fresh variables are treated
     * as the same term, so that their names do not influence the result.
     * 
     * @param triple the triple pattern
     * @return the hash code
     */
    public static int freeVariableNameAvoidHashCode(TriplePattern triple) {
        // Subject, property and object get weights 1, 2 and 4, so the same terms in different
        // positions usually hash differently.
        return 138 + 
                1 * freeVariableNameAvoidHashCode(triple.subject) + 
                2 * freeVariableNameAvoidHashCode(triple.property) + 
                4 * freeVariableNameAvoidHashCode(triple.object);
    }
    
    private static int freeVariableNameAvoidHashCode(Term term) {
        // Every fresh variable hashes as the prefix itself, so patterns differing only in fresh
        // variable names hash equal.
        if (term.isVariable() && VariableUtils.isFreeVariable((Variable) term))
            return VariableUtils.FRESH_VARIABLE_PREFIX.hashCode();
        else
            return term.hashCode();
    }	
}
