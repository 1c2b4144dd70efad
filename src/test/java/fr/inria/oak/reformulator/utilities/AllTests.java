package fr.inria.oak.reformulator.utilities;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs VariableUtilsTest as one suite; add further test classes to the list below.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ VariableUtilsTest.class })
public class AllTests {
    // the class remains empty,
    // used only as a holder for the above annotations
}
