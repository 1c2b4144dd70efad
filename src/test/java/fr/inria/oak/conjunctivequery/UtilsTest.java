/*
 * JUnit tests for the three static helpers in Utils, grouped under banners: connectedPatterns,
 * partitionPatterns and extractVariables. Each test builds TriplePattern lists from fresh Variable
 * and constant terms and compares the output with an expected collection built the same way, so
 * the assertions depend on patterns and terms comparing by content. Most partition tests check
 * either the number of groups or that one expected group is present, not both. Two partition tests
 * trace the merge loop's harder cases: a merged key colliding with a third group's key, and groups
 * that only join on a later pass.
 */
package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class UtilsTest {

    /********************************************************************
     ********************* Test connectedPatterns ***********************
     ********************************************************************/

    @Test
    public void testConnectedPatternsWithEmptyFrom() {
        List <TriplePattern> from = new ArrayList<>();

        List <TriplePattern> to = new ArrayList<>();
        to.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
               new Variable("Y1")));

        // With from empty, the collected variable set starts empty, so Collections.disjoint is
        // true for every pattern in to and none is ever added.
        Collection<TriplePattern> result = Utils.connectedPatterns(from, to);

        Assert.assertEquals(new HashSet(), result);
    }

    @Test
    public void testConnectedPatternsWithEmptyTo() {
        List <TriplePattern> from = new ArrayList<>();
        from.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                 new Variable("Y1")));

        List <TriplePattern> to = new ArrayList<>();

        // With to empty the scan has nothing to iterate, changed stays false after the first pass
        // and the empty result set is returned.
        Collection<TriplePattern> result = Utils.connectedPatterns(from, to);

        Assert.assertEquals(new HashSet(), result);
    }

    @Test
    public void testConnectedPatternsWithAllConnectedPatterns() {
        // from:
        // { (?X1, p3, ?Y1), (?X1, p1, ?Y1) }
        List <TriplePattern> from = new ArrayList<>();
        // Here P3 and P1 are variables, unlike the lowercase predicates in the method's Javadoc
        // example, so the starting variable set is {X1, P3, Y1, P1}.
        from.add(new TriplePattern(new Variable("X1"), new Variable("P3"),
                 new Variable("Y1")));
        from.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                 new Variable("Y1")));

        List <TriplePattern> to = new ArrayList<>();
        // Three patterns touch the starting set directly: this one via X1, the next via Y1 and the
        // one after via the variable P1; the last two qualify only after those add X2, Y2 and P2,
        // on the same pass or a later one depending on HashSet iteration order.
        to.add(new TriplePattern(new Variable("X1"), new Variable("P2"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y1")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P1"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P4"),
               new Variable("Y3")));

        Collection<TriplePattern> result = Utils.connectedPatterns(from, to);

        Set<TriplePattern> connected = new HashSet<>();
        connected.add(new TriplePattern(new Variable("X1"), new Variable("P2"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y1")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P1"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P4"),
               new Variable("Y3")));

        // Every pattern of to is expected back, since the chain of shared variables reaches all
        // five.
        Assert.assertEquals(connected, result);
    }

    @Test
    public void testConnectedPatternsWithSomeConnectedPatterns() {
        // from:
        // { (?X1, p3, ?Y1), (?X1, p1, ?Y1) }
        List <TriplePattern> from = new ArrayList<>();
        from.add(new TriplePattern(new Variable("X1"), new Variable("P3"),
                 new Variable("Y1")));
        from.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                 new Variable("Y1")));

        List <TriplePattern> to = new ArrayList<>();
        to.add(new TriplePattern(new Variable("X1"), new Variable("P2"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y1")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P1"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y2")));
        to.add(new TriplePattern(new Variable("X2"), new Variable("P4"),
               new Variable("Y3")));
        // The two X3 patterns share X3 with each other but no variable with from or with the five
        // connected patterns, so they stay in rest once a pass adds nothing.
        to.add(new TriplePattern(new Variable("X3"), new Variable("P5"),
               new Variable("Y4")));
        to.add(new TriplePattern(new Variable("X3"), new Variable("P6"),
               new Variable("Y5")));

        Collection<TriplePattern> result = Utils.connectedPatterns(from, to);

        Set<TriplePattern> connected = new HashSet<>();
        connected.add(new TriplePattern(new Variable("X1"), new Variable("P2"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y1")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P1"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
               new Variable("Y2")));
        connected.add(new TriplePattern(new Variable("X2"), new Variable("P4"),
               new Variable("Y3")));

        // The same five patterns as in the previous test: the added X3 pair must be left out.
        Assert.assertEquals(connected, result);
    }


    /********************************************************************
     ********************* Test partitionPatterns ***********************
     ********************************************************************/

    /**
     * Returns an empty collection when the input list is empty.
     */
    @Test
    public void testPartitionPatternsWithEmptyList() {
        List<TriplePattern> patterns = new ArrayList<>();
        // Empty input leaves the map empty, the do-while makes one pass with nothing to merge, and
        // values() of the empty map is returned.
        Assert.assertTrue(Utils.partitionPatterns(patterns).isEmpty());
    }

    @Test
    public void testPartitionPatternsWithCommonVariablesSize() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y1")));

        // The two patterns share only Y1, so the first pass merges their initial groups into one
        // keyed {X1, P1, Y1, X2, P2}.
        Assert.assertEquals(1, Utils.partitionPatterns(patterns).size());
    }

    @Test
    public void testPartitionPatternsWithCommonVariablesElements() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y1")));

        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                      new Variable("Y1")));
        partition.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                      new Variable("Y1")));

        // contains on the map's values compares with equals, so a freshly built HashSet holding
        // equal patterns matches the returned group.
        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testPartitionPatternsWithUncommonVariablesSize() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y2")));
        // The expected three groups need this all-constant pattern, named like the variable X2, to
        // stay apart from the X2 group; if it yields no variables its key is the empty set, which
        // Collections.disjoint finds disjoint from every key, so no merge ever picks it.
        patterns.add(new TriplePattern(new Constant.QURI("X2"), new Constant.URI("<P2>"),
                     new Constant.Literal("X2")));

        Assert.assertEquals(3, Utils.partitionPatterns(patterns).size());
    }

    @Test
    public void testPartitionPatternsWithUncommonVariablesElements1() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y2")));
        patterns.add(new TriplePattern(new Constant.QURI("X2"), new Constant.URI("<P2>"),
                     new Constant.Literal("X2")));
        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                      new Variable("Y1")));
        // No pattern here shares a variable with another, so every initial group survives unmerged
        // and each of the three Elements tests finds its singleton.
        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testPartitionPatternsWithUncommonVariablesElements2() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y2")));
        patterns.add(new TriplePattern(new Constant.QURI("X2"), new Constant.URI("<P2>"),
                     new Constant.Literal("X2")));
        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                      new Variable("Y2")));
        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testPartitionPatternsWithUncommonVariablesElements3() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("X2"), new Variable("P2"),
                     new Variable("Y2")));
        patterns.add(new TriplePattern(new Constant.QURI("X2"), new Constant.URI("<P2>"),
                     new Constant.Literal("X2")));
        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Constant.QURI("X2"), new Constant.URI("<P2>"),
                      new Constant.Literal("X2")));
        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testPartitionPatternsWithCommonAndUncommonVariablesSize() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                     new Variable ("Y1")));
        patterns.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                     new Variable ("Y2")));
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P3"),
                     new Variable ("Y3")));

        // The third pattern shares X1 with the first, giving two groups: {X1, P1, Y1, P3, Y3} with
        // two patterns and {X2, P2, Y2} alone.
        Assert.assertEquals(2, Utils.partitionPatterns(patterns).size());
    }

    @Test
    public void testPartitionPatternsWithCommonAndUncommonVariablesElements1() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                     new Variable ("Y1")));
        patterns.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                     new Variable ("Y2")));
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P3"),
                     new Variable ("Y3")));

        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                      new Variable ("Y2")));

        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testPartitionPatternsWithCommonAndUncommonVariablesElements2() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                     new Variable ("Y1")));
        patterns.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                     new Variable ("Y2")));
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P3"),
                     new Variable ("Y3")));

        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                      new Variable ("Y1")));
        partition.add(new TriplePattern(new Variable ("X1"), new Variable ("P3"),
                      new Variable ("Y3")));

        // The merged group must hold exactly the two X1 patterns; set equality fails if the X2
        // pattern had been pulled in as well.
        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    @Test
    public void testpatternsForTestPartitionPatternsWithCommonChainedVariablesSize() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                     new Variable ("Y1")));
        patterns.add(new TriplePattern(new Variable ("Y1"), new Variable ("P2"),
                     new Variable ("Y2")));
        // This pattern shares nothing with the first; it reaches the group only through the
        // predicate variable P2 it shares with the second, which in turn shares Y1 with the first.
        patterns.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                     new Variable ("Y3")));

        Assert.assertEquals(1, Utils.partitionPatterns(patterns).size());
    }

    @Test
    public void testPartitionPatternsWithCommonAndUncommonVariablesElements() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                     new Variable ("Y1")));
        patterns.add(new TriplePattern(new Variable ("Y1"), new Variable ("P2"),
                     new Variable ("Y2")));
        patterns.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                     new Variable ("Y3")));

        Set<TriplePattern> partition = new HashSet<>();
        partition.add(new TriplePattern(new Variable ("X1"), new Variable ("P1"),
                      new Variable ("Y1")));
        partition.add(new TriplePattern(new Variable ("Y1"), new Variable ("P2"),
                      new Variable ("Y2")));
        partition.add(new TriplePattern(new Variable ("X2"), new Variable ("P2"),
                      new Variable ("Y3")));

        Assert.assertTrue(Utils.partitionPatterns(patterns).contains(partition));
    }

    /**
     * Merging the {X,Z} and {X,Y} groups gives the key of the {X,Y,Z} group, whose pattern must
     * not be lost.
     */
    @Test
    public void testPartitionPatternsWithMergedKeyOfAnotherGroup() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("X"), new Constant.URI("<p>"),
                     new Variable ("Z")));
        patterns.add(new TriplePattern(new Variable ("X"), new Constant.URI("<p>"),
                     new Variable ("Y")));
        // With the URI predicates adding no variables, the initial keys are {X,Z}, {X,Y} and
        // {X,Y,Z}, one pattern each. When the first two groups merge, their union key {X,Y,Z} is
        // already taken, and result.put returns this third pattern's set, which is then added
        // back; without that step the group would hold only two patterns.
        patterns.add(new TriplePattern(new Variable ("X"), new Variable ("Z"),
                     new Variable ("Y")));

        Collection<Set<TriplePattern>> partitions = Utils.partitionPatterns(patterns);

        Assert.assertEquals(1, partitions.size());
        // Checks the single group holds all three patterns, not just the two whose groups were
        // merged.
        Assert.assertTrue(partitions.contains(new HashSet<>(patterns)));
    }

    /**
     * A and B are joined through patterns that each first merge with another group.
     */
    @Test
    public void testPartitionPatternsWithGroupsJoinedLater() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable ("A"), new Constant.URI("<p>"),
                     new Variable ("B")));
        patterns.add(new TriplePattern(new Variable ("A"), new Constant.URI("<q>"),
                     new Variable ("C")));
        patterns.add(new TriplePattern(new Variable ("B"), new Constant.URI("<r>"),
                     new Constant.URI("<c>")));
        // Initial keys are {A,B}, {A,C}, {B} and {C}. In an iteration order where the first
        // pattern merges with {B} and the second with {C}, the pass ends with {A,B} and {A,C}; the
        // third and fourth patterns test only their own variables, {B} and {C}, which each miss
        // the other group. The size fell from 4 to 2, so the do-while runs again and the first
        // pattern's A joins the two.
        patterns.add(new TriplePattern(new Variable ("C"), new Constant.URI("<s>"),
                     new Constant.URI("<c>")));

        Assert.assertEquals(1, Utils.partitionPatterns(patterns).size());
    }


    /********************************************************************
     *********************** Test extractVariables **********************
     ********************************************************************/

    @Test
    public void testExtractVariables() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));
        patterns.add(new TriplePattern(new Variable("Y1"), new Variable("P1"),
                     new Variable("Y2")));
        patterns.add(new TriplePattern(new Variable("Y2"), new Variable("P3"),
                     new Constant.Literal("someLiteral")));
        patterns.add(new TriplePattern(new BlankNode("_b0"), new Constant.URI("<someURI>"),
                     new Variable("X1")));
        // Neither the blank node nor any constant term is expected among the results, so only
        // Variable terms count.
        patterns.add(new TriplePattern(new Variable("Y3"), new Constant.QURI("<someQURI>"),
                     new BlankNode("_b0")));

        List<Variable> variables = new ArrayList<>();
        variables.add(new Variable("X1")); variables.add(new Variable("P1"));
        variables.add(new Variable("Y1")); variables.add(new Variable("Y2"));
        variables.add(new Variable("P3")); variables.add(new Variable("Y3"));

        // extractVariables keeps each variable at its first appearance: pattern one gives X1, P1,
        // Y1; pattern two adds only Y2; pattern three adds P3; pattern four adds nothing, X1 being
        // a repeat; pattern five adds Y3. The expected order also assumes getVariables lists
        // subject, predicate, object, and List.equals compares element by element, so this
        // List<Variable> can equal the returned List<Term>.
        Assert.assertEquals(variables, Utils.extractVariables(patterns));
    }

    /**
     * Tests that the returned collection preserves the order in which
     * variables appear in the given collection.
     */
    @Test
    public void testExtractVariablesMaintainOrder() {
        List<TriplePattern> patterns = new ArrayList<>();
        patterns.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                     new Variable("Y1")));

        // the order of some variables is changed
        List<Variable> variables = new ArrayList<>();
        variables.add(new Variable("P1")); variables.add(new Variable("X1"));
        variables.add(new Variable("Y1"));

        // assertFalse holds whenever the returned list differs from P1, X1, Y1; with getVariables
        // in subject, predicate, object order the result is X1, P1, Y1.
        Assert.assertFalse(variables.equals(Utils.extractVariables(patterns)));
    }
}
