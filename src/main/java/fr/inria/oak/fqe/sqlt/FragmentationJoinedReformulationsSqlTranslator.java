/*
 * Builds the SQL text for a fragmentation by inlining each fragment's translated subquery as a
 * derived table in the FROM clause, aliased by the fragment's query name. It then adds the SELECT
 * over the query head and the shared-variable join conditions from the base class.
 */
package fr.inria.oak.fqe.sqlt;

import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.sqlt.SQLTranslator;

import java.util.List;

/**
 * Generates a {link SqlSyntax#JOINED_REFORMULATIONS} SQL query corresponding to a
 * {@link Fragmentation}.
 *
 */
public class FragmentationJoinedReformulationsSqlTranslator extends FragmentationSqlTranslator {

    /**
     * {@inheritDoc}
     */
    public FragmentationJoinedReformulationsSqlTranslator(final Reasoner reasoner, final SQLTranslator translator,
            final Fragmentation fragmentation, final boolean mainQueryDistinctFlag, final String tableName)
        throws QueryBodyCoverageException {
        super(reasoner, translator, fragmentation, mainQueryDistinctFlag, tableName);
    }

    @Override
    protected final String generateQuery(final List<NamedSqlQuery> sqlQueries) throws InexistentHeadTermException {
        // Each helper output ends with a space or is the WHERE part, so plain concatenation gives,
        // for example, SELECT … FROM  (…) AS f1, (…) AS f2 WHERE ….
        return generateSelectClause() + generateFromClause(sqlQueries) + generateJoinClauses();
    }

    private String generateFromClause(final List<NamedSqlQuery> sqlQueries) {
        String fromClause = "FROM ";

        for (int i = 0; i < sqlQueries.size(); i++) {
            // The alias is the fragment's query name, which is the prefix the base class uses in
            // its SELECT and WHERE clauses. The trailing comma of the last entry is cut after the
            // loop.
            fromClause += " (" + sqlQueries.get(i).query + ")" + " AS " + sqlQueries.get(i).name
                    + ",";
        }
        //cut last comma from fromClause
        fromClause = fromClause.substring(0, fromClause.length() - 1) + " ";

        return fromClause;
    }
}
