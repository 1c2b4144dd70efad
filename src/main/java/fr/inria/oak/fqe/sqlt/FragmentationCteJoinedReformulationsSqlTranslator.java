/*
 * Builds the SQL text for a fragmentation as a WITH query. Each fragment's translated subquery
 * becomes a named common table expression, the main SELECT reads all of them by name, and the
 * shared-variable equalities from the base class join them. The base class passes the subqueries
 * in fragment order and uses this path whenever the fragmentation does not have exactly one
 * fragment.
 */
package fr.inria.oak.fqe.sqlt;

import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.sqlt.SQLTranslator;

import java.util.List;

/**
 * Generates an {link SqlSyntax#CTE_JOINED_REFORMULATIONS} SQL query corresponding to a
 * {@link Fragmentation}.
 *
 */
public class FragmentationCteJoinedReformulationsSqlTranslator extends FragmentationSqlTranslator {

    /**
     * {@inheritDoc}
     */
    public FragmentationCteJoinedReformulationsSqlTranslator(final Reasoner reasoner, final SQLTranslator translator,
            final Fragmentation fragmentation, final boolean mainQueryDistinctFlag, final String tableName)
        throws QueryBodyCoverageException {
        super(reasoner, translator, fragmentation, mainQueryDistinctFlag, tableName);
    }

    @Override
    protected final String generateQuery(List<NamedSqlQuery> sqlQueries) throws InexistentHeadTermException {
        // The pieces are joined in SQL clause order with no separators added here, because the
        // WITH, SELECT and FROM parts each end with a space. Example with subqueries q1 and q2:
        // WITH q1 AS  (…),q2 AS  (…) SELECT … FROM q1,q2 WHERE …, and the WHERE part is empty when
        // no variable is shared.
        return generateWithClause(sqlQueries) + generateSelectClause() + generateCTEFromClause(sqlQueries)
                + generateJoinClauses();
    }

    private String generateWithClause(List<NamedSqlQuery> sqlQueries) {
        String withClause = "WITH ";
        for (int i = 0; i < sqlQueries.size(); i++) {
            // Each entry is followed by a comma and the last one is cut below. With an empty list,
            // the cut removes the space after WITH instead.
            withClause += sqlQueries.get(i).name + " AS " + " (" + sqlQueries.get(i).query + ")" + ",";
        }

        //cut last comma from withClause
        withClause = withClause.substring(0, withClause.length() - 1) + " ";
        return withClause;
    }

    private String generateCTEFromClause(List<NamedSqlQuery> sqlQueries) {
        String fromClause = "FROM ";
        for (int i = 0; i < sqlQueries.size(); i++) {
            // These names are the same ones the base class's SELECT and WHERE clauses use as
            // prefixes, so the columns resolve against the CTEs.
            fromClause += sqlQueries.get(i).name + ",";
        }

        //cut last comma from fromClause
        fromClause = fromClause.substring(0, fromClause.length() - 1) + " ";
        return fromClause;
    }
}
