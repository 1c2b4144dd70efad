/*
 * Groups the eleven test classes of the conjunctive-query package into one JUnit 4 suite, so they
 * can all be run from a single entry point.
 */
package fr.inria.oak.conjunctivequery;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(value = Suite.class)
@Suite.SuiteClasses(value = {
        BlankNodeTest.class,
        ConjunctiveQueryTest.class,
        LiteralTest.class,
        QueryTest.class,
        QURITest.class,
        TriplePatternTest.class,
        TripleTermEnumTest.class,
        UnionOfConjunctiveQueriesTest.class,
        URITest.class,
        UtilsTest.class,
        VariableTest.class
})
public class AllTests {
}
