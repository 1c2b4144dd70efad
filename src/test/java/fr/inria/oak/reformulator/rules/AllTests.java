/*
 * JUnit suite that runs the listed rule test classes together in one run.
 */
package fr.inria.oak.reformulator.rules;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ Rule1Test.class, Rule2Test.class, Rule3Test.class,
        Rule4Test.class, Rule5Test.class, Rule6Test.class })
public class AllTests {

}
