package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A conjunctive query, eg Q(X0,X1) = exist Y0 . t1(X1,P1,Y0) AND t2(X0,P1,Y0)
 */
public class ConjunctiveQuery extends Query {
    /**
     * Possible result amendments and modifiers
     */
    public enum ResultModifiers {
        COUNT, DISTINCT,
    }

    /**
     * Result modifiers to apply to the produced query
     */
    protected List<ResultModifiers> resultModifiers = new ArrayList<ResultModifiers>();

    /**
     * Create the query
     * @param head The head of the query
     * @param body The body of the query (all contained triple patterns will be conjoined,
     *             the query is join-unaware)
     */
    public ConjunctiveQuery(Collection<? extends Term> head, Collection<TriplePattern> body) {
        super(head, body);
    }

    /**
     * Add a result modifier, it will be applied in a nested manner to all the currently existing
     * result modifiers
     * @param rm New result modifier
     */
    public void addResultModifier(ResultModifiers rm) { resultModifiers.add(rm); }

    /**
     * Set the result modifiers, this will override all existing ones.
     * Mind the order, the modifiers will be applied in the order they are given, nested
     * @param rm List of modifiers.
     */
    public void setResultModifiers(List<ResultModifiers> rm) { resultModifiers = rm; }

    /**
     * @return The list of all result modifiers that are applied to the query
     */
    public List<ResultModifiers> getResultModifiers() { return resultModifiers; }

    /**
     * Not implemented, always returns null
     * @return null
     */
    ConjunctiveQuery deepClone() {
        // Callers get null, never a copy.
        return null;
    }

    /**
     * Return the String representation of the query
     * @return The string representation of the query
     */
    public String toString() {
        // The result of the query so far
        StringBuilder result = new StringBuilder();

        // Start with the modifiers
        for (ResultModifiers rm : resultModifiers) {
            // Each modifier opens one parenthesis, in list order, so the first modifier is the
            // outermost: COUNT then DISTINCT gives "COUNT(DISTINCT(...".
            result.append(rm.toString()).append('(');
        }

        // Insert the base query
        String queryString = super.toString();
        // The base string is taken to end in a terminator character, which is dropped so the
        // closing parentheses can go inside the final ';'. An empty base string would make this
        // throw.
        result.append(queryString.substring(0, queryString.length() - 1));

        // Close all parenthesis etc
        for (int i = 0; i < resultModifiers.size(); i++) result.append(')');
        result.append(";");

        // Return the result
        return result.toString();
    }

    /**
     * Check if the query equals another. The order of the atoms are take into account.
     * @param o Other object to check
     * @return True if the object is an instance of ConjunctiveQuery and has exactly the same atoms
     * and the same result modifiers
     */
    @Override
    public boolean equals(Object o) {
        // Also rejects null. Modifier lists are compared in order, so COUNT,DISTINCT differs from
        // DISTINCT,COUNT.
        if (!(o instanceof ConjunctiveQuery)) return false;

        // We will need the same result modifiers
        if (!resultModifiers.equals(((ConjunctiveQuery) o).resultModifiers)) return false;

        // And the queries
        if (!super.equals(o)) return false;

        // then return true
        return true;
    }

    /**
     * Create a sub-query
     *
     * @param head List of terms in the head
     * @param patterns Collection of triple patterns that should appear in the sub-query
     * @return Sub query
     */
    public static ConjunctiveQuery createSubQuery(List<Term> head, Collection<TriplePattern> patterns) {
        return new ConjunctiveQuery(head, patterns);
    }

    /**
     * Create a sub-query, with the head consisting of the variables in the body.
     *
     * @param patterns Collection of triple patterns that should appear in the sub-query
     * @return Sub query
     */
    public static ConjunctiveQuery createSubQuery(Collection<TriplePattern> patterns) {
        // The head becomes every variable in the patterns, as Utils.extractVariables returns them.
        return createSubQuery(Utils.extractVariables(patterns), patterns);
    }

    /**
     * Create a sub-query with a single pattern
     *
     * @param pattern The triple pattern that should be the body of the query
     * @return Sub query
     */
    public static ConjunctiveQuery createSubQuery(TriplePattern pattern) {
        // Wraps the single pattern in a fresh mutable list so the collection overload can be
        // reused.
        Collection<TriplePattern> col = new ArrayList<TriplePattern>();
        col.add(pattern);
        return createSubQuery(col);
    }
}
