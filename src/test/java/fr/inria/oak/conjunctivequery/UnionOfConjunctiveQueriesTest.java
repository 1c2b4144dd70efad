/*
 * JUnit tests pinning how UnionOfConjunctiveQueries treats its member queries: equality and hash
 * code are expected to ignore insertion order, repeated members to collapse, and adding a query or
 * a whole union to add only members not already present. Two fixture builders return a fresh query
 * on every call, so the tests compare separately built but equal objects and depend on
 * ConjunctiveQuery comparing by content rather than identity. Each test fixes insertion order and
 * repeats by building its input in a LinkedHashSet or ArrayList before handing it to the
 * constructor.
 */
package fr.inria.oak.conjunctivequery;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class UnionOfConjunctiveQueriesTest {

    /**
     * Returns a new query on each call, with head [X1] and one body pattern whose predicate is the
     * variable P1.
     */
    private ConjunctiveQuery query1() {
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X1"));

        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(new Variable("X1"), new Variable("P1"),
                                   new Variable("Y1")));

        return new ConjunctiveQuery(head, body);
    }

    /**
     * Same head, subject and object as query1, but the predicate is a literal, so the two queries
     * differ only in the kind of the predicate term.
     */
    private ConjunctiveQuery query2() {
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X1"));

        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(new Variable("X1"), new Constant.Literal("P1"),
                                   new Variable("Y1")));

        return new ConjunctiveQuery(head, body);
    }

    @Test
    public void testEqualsUCQWithSameCQs() {
        // ucq
        Set<ConjunctiveQuery> cqs = new LinkedHashSet<ConjunctiveQuery>();
        // The LinkedHashSet keeps insertion order, so this union receives query1 before query2
        // while the one built below receives them reversed.
        cqs.add(query1()); cqs.add(query2());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        // ucqAux
        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query2()); cqsAux.add(query1());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // Passes only if union equality ignores the order in which members were added.
        Assert.assertTrue(ucq.equals(ucqAux));
    }

    /**
     * Equal unions built in different orders must also have equal hash codes; query1 and query2
     * print alike, so a URI predicate makes the second query print differently.
     */
    @Test
    public void testHashCodeUCQWithSameCQs() {
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(new Variable("X1"), new Constant.URI("P1"),
                                   new Variable("Y1")));
        ConjunctiveQuery query3 = new ConjunctiveQuery(query1().getHead(), body);

        Set<ConjunctiveQuery> cqs = new LinkedHashSet<ConjunctiveQuery>();
        cqs.add(query1()); cqs.add(query3);
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query3); cqsAux.add(query1());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // Equal objects must hash alike under the Java equals/hashCode contract, so the hash may
        // not depend on member order either.
        Assert.assertEquals(ucq.hashCode(), ucqAux.hashCode());
    }

    @Test
    public void testEqualsUCQWithSameOrderCQs() {
        // ucq
        Set<ConjunctiveQuery> cqs = new LinkedHashSet<ConjunctiveQuery>();
        cqs.add(query1()); cqs.add(query2());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        // ucqAux
        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query1()); cqsAux.add(query2());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // Baseline for the reversed-order test: the same insertion order on both sides must also
        // compare equal.
        Assert.assertTrue(ucq.equals(ucqAux));
    }

    @Test
    public void testEqualsUCQWithDiffCQs() {
        // ucq
        Set<ConjunctiveQuery> cqs = new LinkedHashSet<ConjunctiveQuery>();
        cqs.add(query1()); cqs.add(query2());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        // ucqAux
        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query1());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // A union whose members are a strict subset of the other's, two members against one, must
        // not be equal.
        Assert.assertFalse(ucq.equals(ucqAux));
    }

    @Test
    public void testCollectionUCQConstructor() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        // Two separately built query1 objects; the one-element expected set below requires the
        // constructor to drop the repeat by equality, not by identity.
        cqs.add(query1()); cqs.add(query1());

        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        // Expected Set
        Set<ConjunctiveQuery> expected = new LinkedHashSet<>();
        expected.add(query1());

        Assert.assertEquals(ucq.getConjunctiveQueries(), expected);
    }

    @Test
    public void testAddQuery() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        cqs.add(query1());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        ucq.add(query2());

        // Expected Set
        Set<ConjunctiveQuery> expected = new LinkedHashSet<>();
        expected.add(query1());
        expected.add(query2());

        Assert.assertEquals(ucq.getConjunctiveQueries(), expected);
    }

    @Test
    public void testAddPresentQuery() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        cqs.add(query1());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        // Adding a query equal to one already held must leave a single member.
        ucq.add(query1());

        // Expected Set
        Set<ConjunctiveQuery> expected = new LinkedHashSet<>();
        expected.add(query1());

        Assert.assertEquals(ucq.getConjunctiveQueries(), expected);
    }

    @Test
    public void testAddQueries() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        cqs.add(query1());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query2());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // The union-taking form of add is expected to merge ucqAux's members into ucq.
        ucq.add(ucqAux);

        // Expected Set
        Set<ConjunctiveQuery> expected = new LinkedHashSet<>();
        expected.add(query1());
        expected.add(query2());

        Assert.assertEquals(ucq.getConjunctiveQueries(), expected);
    }

    @Test
    public void testAddPresentQueries() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        cqs.add(query1());
        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        Set<ConjunctiveQuery> cqsAux = new LinkedHashSet<ConjunctiveQuery>();
        cqsAux.add(query1());
        cqsAux.add(query2());
        UnionOfConjunctiveQueries ucqAux = new UnionOfConjunctiveQueries(cqsAux);

        // ucqAux overlaps ucq on query1, so only query2 is new and the result must still hold
        // exactly two members.
        ucq.add(ucqAux);

        // Expected Set
        Set<ConjunctiveQuery> expected = new LinkedHashSet<>();
        expected.add(query1());
        expected.add(query2());

        Assert.assertEquals(ucq.getConjunctiveQueries(), expected);
    }

    @Test
    public void testSize() {
        List<ConjunctiveQuery> cqs = new ArrayList<>();
        // Three entries with query1 repeated; size must count distinct members, giving 2.
        cqs.add(query1()); cqs.add(query2()); cqs.add(query1());

        UnionOfConjunctiveQueries ucq = new UnionOfConjunctiveQueries(cqs);

        Assert.assertEquals(ucq.size(), 2L);
    }

}
