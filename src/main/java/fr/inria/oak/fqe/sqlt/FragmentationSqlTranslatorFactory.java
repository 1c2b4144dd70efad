/*
 * Picks the translator subclass that matches the requested SQL syntax and builds it with the same
 * five arguments. Construction can still fail with QueryBodyCoverageException from the base
 * constructor.
 */
package fr.inria.oak.fqe.sqlt;

import fr.inria.oak.qf.Fragmentation;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.sqlt.SQLTranslator;

/**
 * Allows generation of {@link FragmentationSqlTranslator} type of objects.
 *
 */
public class FragmentationSqlTranslatorFactory {

    public static final FragmentationSqlTranslator createFragmentationSqlTranslator(final SqlSyntax sqlSyntax,
            final Reasoner reasoner, final SQLTranslator translator, final Fragmentation fragmentation,
            final boolean mainQueryDistinctFlag, final String tableName) throws UnsupportedSqlSyntaxException,
        QueryBodyCoverageException {
        // Both current SqlSyntax constants have a case, so the default is reached only by a
        // constant added later. A null syntax makes the switch throw NullPointerException.
        switch (sqlSyntax) {
        case CTE_JOINED_REFORMULATIONS:
            return new FragmentationCteJoinedReformulationsSqlTranslator(reasoner, translator, fragmentation,
                    mainQueryDistinctFlag, tableName);
        case JOINED_REFORMULATIONS:
            return new FragmentationJoinedReformulationsSqlTranslator(reasoner, translator, fragmentation,
                    mainQueryDistinctFlag, tableName);
        default:
            throw new UnsupportedSqlSyntaxException(sqlSyntax);
        }
    }
}
