/*
 * Tests ConjunctiveQueryUtils on loading a named query from a file, naming atoms, collecting
 * constants and variables, counting head variables, and encoding and decoding queries, triple
 * patterns and single terms. Before each test, setUp installs a Mockito mock of MemoryDictionary
 * with a fixed two-way table from six URI and literal strings to keys 1 to 6, plus three lookups
 * that throw. Encoding turns each constant into a constant of the same kind whose text is its key,
 * and decoding reverses that. Variables keep their value but come back as new instances, which the
 * identity assertions check. The query-file tests read their inputs as resources from the test
 * classpath.
 */
package fr.inria.oak.utils;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.dictionary.MemoryDictionary;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class ConjunctiveQueryUtilsTest {

    private Dictionary dictionary;

    @Before
    public void setUp() throws DictionaryException, InexistentValueException, InexistentKeyException {
        // Rebuilt before each test, so stubbing in one test cannot leak into another.
        this.dictionary = createMockedDatabaseDictionary();
    }

    @After
    public void tearDown() {
        // Nothing to do
    }

    /**
     * FileNotFoundException is thrown when trying to access a queries file that
     * does not exists.
     */
    @Test(expected = FileNotFoundException.class)
    public void testGetQueryWithInexistentFile() throws FileNotFoundException, IllegalArgumentException,
            ParseException {
        // The relative path names no existing file, so the FileNotFoundException must come out of
        // getQuery rather than being wrapped or swallowed.
        ConjunctiveQueryUtils.getQuery("inexistentFile.queries", "q1");
    }

    /**
     * ParseException is thrown when trying to access a queries file that
     * does not have a valid format.
     */
    @Test(expected = ParseException.class)
    public void testGetQueryWithBadFormatFile() throws FileNotFoundException,
            IllegalArgumentException, ParseException {
        // getResource returns null when the resource is absent, so this test needs
        // invalid_format.queries on the test classpath; the expected ParseException then comes
        // from parsing its contents.
        ConjunctiveQueryUtils.getQuery(getClass().getResource("/invalid_format.queries").getFile(), "q1");
    }

    /**
     * IllegalArgumentException is thrown when trying to access a query that
     * does not exists.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testGetQueryWithInexistentQuery() throws FileNotFoundException, IllegalArgumentException, ParseException {
        // The file parses, but it holds no query by this name, so getQuery must signal the miss
        // with IllegalArgumentException instead of returning null.
        ConjunctiveQueryUtils.getQuery(getClass().getResource("/valid_format.queries").getFile(), "inexistentQuery");
    }

    /**
     * Query is returned as expected.
     */
    @Test
    public void testGetQuery()
            throws FileNotFoundException, IllegalArgumentException,
            ParseException {
        // Builds the query q1 is expected to parse into: head ($X, $Y) and a single pattern
        // linking them by degreeFrom; the "$" stays part of the variable names as parsed.
        List<Term> head = new ArrayList<>();
        head.add(new Variable("$X"));
        head.add(new Variable("$Y"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                new Variable("$X"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom"),
                new Variable("$Y")));
        ConjunctiveQuery expected = new ConjunctiveQuery(head, body);
        // Only the query field of the returned NamedConjunctiveQuery is compared, and the
        // comparison relies on equals for ConjunctiveQuery, Term and TriplePattern.
        Assert.assertEquals(expected, ConjunctiveQueryUtils.
                getQuery(getClass().getResource("/valid_format.queries").getFile(), "q1").query);
    }

    @Test
    public void testGetAtomName() {
        // The atom name is the query name, then "FragmentSubQuery_", then the index, so ("q1", 0)
        // gives "q1FragmentSubQuery_0".
        Assert.assertEquals("q1FragmentSubQuery_0", ConjunctiveQueryUtils.getAtomName("q1", 0));
    }

    @Test
    public void testGetConstants() {
        // The head mixes a variable with a URI and a literal, so constants must be gathered from
        // the head as well as the body.
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X"));
        head.add(new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person"));
        head.add(new Constant.Literal("Some literal"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")));
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor"),
                new Constant.Literal("Some literal")));
        ConjunctiveQuery q = new ConjunctiveQuery(head, body);
        Set<String> expected = new HashSet<>();
        expected.add("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person");
        expected.add("Some literal");
        expected.add("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        expected.add("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee");
        expected.add("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor");
        // Constants are compared by their text in a set, so "Some literal" in both head and body
        // counts once, X is left out, and five strings remain.
        Assert.assertEquals(expected, ConjunctiveQueryUtils.getConstants(q));
    }

    @Test
    public void testCountQueryHeadVariables() {
        // Same query shape as the constants test, with one variable and two constants in the head.
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X"));
        head.add(new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person"));
        head.add(new Constant.Literal("Some literal"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")));
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor"),
                new Constant.Literal("Some literal")));
        ConjunctiveQuery q = new ConjunctiveQuery(head, body);
        // Only head terms that are variables count, so the two head constants and the variables in
        // the body add nothing, giving 1 as a long.
        Assert.assertEquals(1L, ConjunctiveQueryUtils.countQueryHeadVariables(q));
    }

    @Test
    public void testGetVariables() {
        // The same Variable instances are reused across head and body, so the expected set holds
        // exactly the objects the query contains.
        Variable x = new Variable("X");
        Variable y = new Variable("y");
        List<Term> head = new ArrayList<>();
        head.add(x);
        head.add(new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person"));
        head.add(new Constant.Literal("Some literal"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                x,
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")));
        body.add(new TriplePattern(
                x,
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor"),
                y));
        ConjunctiveQuery q = new ConjunctiveQuery(head, body);
        Set<Variable> expected = new HashSet<>();
        expected.add(x);
        expected.add(y);
        // y occurs only in the body, so getVariables must scan the patterns as well as the head; X
        // appears three times but is kept once.
        Assert.assertEquals(expected, ConjunctiveQueryUtils.getVariables(q));
    }

    @Test
    public void testQueryEncode() throws DictionaryException, InexistentValueException {
        // Employee appears in both head and body, so the test checks that both positions encode to
        // the same key 2.
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X"));
        head.add(new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee"));
        head.add(new Constant.Literal("Some literal"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")));
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor"),
                new Constant.Literal("Some literal")));
        ConjunctiveQuery q = new ConjunctiveQuery(head, body);
        // Expected encoding from the mock table: type is 1, Employee is 2, worksFor is 3 and "Some
        // literal" is 6, each keeping its URI or Literal kind; X is unchanged.
        List<Term> headExpected = new ArrayList<>();
        headExpected.add(new Variable("X"));
        headExpected.add(new Constant.URI("2"));
        headExpected.add(new Constant.Literal("6"));
        List<TriplePattern> bodyExpected = new ArrayList<>();
        bodyExpected.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("1"),
                new Constant.URI("2")));
        bodyExpected.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("3"),
                new Constant.Literal("6")));
        ConjunctiveQuery qExpected = new ConjunctiveQuery(headExpected, bodyExpected);
        // Encoding must build a new query, so even the unchanged head variable is a different
        // object from the input's.
        Assert.assertFalse(q.getHead().get(0) == ConjunctiveQueryUtils.encode(q, this.dictionary).getHead().get(0));
        Assert.assertEquals(qExpected, ConjunctiveQueryUtils.encode(q, this.dictionary));
    }

    @Test
    public void testQueryDecode() throws DictionaryException, InexistentKeyException {
        // Input is the encoded form produced in testQueryEncode, so this checks that decoding
        // restores the original strings.
        List<Term> head = new ArrayList<>();
        head.add(new Variable("X"));
        head.add(new Constant.URI("2"));
        head.add(new Constant.Literal("6"));
        List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("1"),
                new Constant.URI("2")));
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("3"),
                new Constant.Literal("6")));
        ConjunctiveQuery q = new ConjunctiveQuery(head, body);
        List<Term> headExpected = new ArrayList<>();
        headExpected.add(new Variable("X"));
        headExpected.add(new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee"));
        headExpected.add(new Constant.Literal("Some literal"));
        List<TriplePattern> bodyExpected = new ArrayList<>();
        bodyExpected.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")));
        bodyExpected.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor"),
                new Constant.Literal("Some literal")));
        ConjunctiveQuery qExpected = new ConjunctiveQuery(headExpected, bodyExpected);
        // Decoding, like encoding, must return new term instances rather than reusing the input's.
        Assert.assertFalse(q.getHead().get(0) == ConjunctiveQueryUtils.decode(q, this.dictionary).getHead().get(0));
        Assert.assertEquals(qExpected, ConjunctiveQueryUtils.decode(q, this.dictionary));
    }

    @Test
    public void testTriplePatternEncode() throws DictionaryException, InexistentValueException {
        TriplePattern t = new TriplePattern(
                new Variable("X"),
                new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee"));
        // Encoding must return a new subject term, not the instance of the input pattern.
        Assert.assertFalse(t.subject == ConjunctiveQueryUtils.encode(t, this.dictionary).subject);
        // type and Employee map to keys 1 and 2, so the encoded pattern is (X, URI "1", URI "2").
        Assert.assertEquals(
                new TriplePattern(
                    new Variable("X"),
                    new Constant.URI("1"),
                    new Constant.URI("2")),
                ConjunctiveQueryUtils.encode(t, this.dictionary));
    }

    @Test
    public void testTriplePatternDecode() throws DictionaryException, NumberFormatException, InexistentKeyException {
        // The constant text "1" and "2" is looked up as keys 1 and 2 through getValue on the mock.
        TriplePattern t = new TriplePattern(
                new Variable("X"),
                new Constant.URI("1"),
                new Constant.URI("2")
                );
        // Decoding must also return a new subject term instead of the input pattern's instance.
        Assert.assertFalse(t.subject == ConjunctiveQueryUtils.decode(t, this.dictionary).subject);
        Assert.assertEquals(
                new TriplePattern(
                    new Variable("X"),
                    new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                    new Constant.URI("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")),
                ConjunctiveQueryUtils.decode(t, this.dictionary));
    }

    @Test
    public void testVariableEncode() throws DictionaryException, InexistentValueException {
        // A variable has no dictionary entry; encoding must return an equal value in a new object,
        // checked by identity and then by equals.
        Variable v = new Variable("X");
        Assert.assertFalse(v == ConjunctiveQueryUtils.encode(v, this.dictionary));
        Assert.assertEquals(v, ConjunctiveQueryUtils.encode(v, this.dictionary));
    }

    @Test
    public void testLiteralEncode() throws DictionaryException, InexistentValueException {
        Constant.Literal l = new Constant.Literal("Some literal");
        // A literal stays a Literal after encoding: "Some literal" becomes Literal "6", not URI
        // "6".
        Assert.assertEquals(new Constant.Literal("6"), ConjunctiveQueryUtils.encode(l, this.dictionary));
    }

    @Test(expected = InexistentValueException.class)
    public void testLiteralEncodeException() throws DictionaryException, InexistentValueException {
        // getKey is stubbed to throw for this text, and encode must let the
        // InexistentValueException through.
        Constant.Literal l = new Constant.Literal("Unknown literal");
        ConjunctiveQueryUtils.encode(l, this.dictionary);
    }

    @Test
    public void testUriEncode() throws DictionaryException, InexistentValueException {
        Constant.URI u = new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        // A URI stays a URI after encoding; type becomes URI "1".
        Assert.assertEquals(new Constant.URI("1"), ConjunctiveQueryUtils.encode(u, this.dictionary));
    }

    @Test(expected = InexistentValueException.class)
    public void testUriEncodeException() throws DictionaryException, InexistentValueException {
        // This URI is stubbed to throw InexistentValueException, the URI counterpart of the
        // unknown-literal case.
        Constant.URI u = new Constant.URI("http://www.unknown.url.com");
        ConjunctiveQueryUtils.encode(u, this.dictionary);
    }

    @Test
    public void testLiteralDecode() throws DictionaryException, InexistentKeyException {
        // Decoding reads the literal text "6" as key 6 and returns a Literal with the stored
        // string.
        Constant.Literal l = new Constant.Literal("6");
        Assert.assertEquals(new Constant.Literal("Some literal"), ConjunctiveQueryUtils.decode(l, this.dictionary));
    }

    @Test(expected = InexistentKeyException.class)
    public void testLiteralDecodeException() throws DictionaryException, InexistentKeyException {
        // getValue(1000) is stubbed to throw, so decoding a literal whose key has no entry must
        // raise InexistentKeyException.
        Constant.Literal l = new Constant.Literal("1000");
        ConjunctiveQueryUtils.decode(l, this.dictionary);
    }

    @Test
    public void testUriDecode() throws DictionaryException, InexistentKeyException {
        // Key 1 decodes back to the type URI, keeping the URI kind.
        Constant.URI u = new Constant.URI("1");
        Assert.assertEquals(new Constant.URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), ConjunctiveQueryUtils.decode(u, this.dictionary));
    }

    @Test(expected = InexistentKeyException.class)
    public void testUriDecodeException() throws DictionaryException, InexistentKeyException {
        // Same missing key 1000 as the literal case, now through the URI path.
        Constant.URI u = new Constant.URI("1000");
        ConjunctiveQueryUtils.decode(u, this.dictionary);
    }

    // Auxiliary methods

    public static MemoryDictionary createMockedDatabaseDictionary() throws DictionaryException,
            InexistentValueException, InexistentKeyException {
        // The concrete MemoryDictionary class is mocked, so only the stubbed getKey and getValue
        // calls below give table results.
        MemoryDictionary dictionary = Mockito.mock(MemoryDictionary.class);
        // Each string is stubbed in both directions, getKey from text to number and getValue from
        // number to text, so encoding followed by decoding returns the original.
        Mockito.when(dictionary.getKey("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")).thenReturn(1);
        Mockito.when(dictionary.getValue(1)).thenReturn("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        Mockito.when(dictionary.getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee")).thenReturn(2);
        Mockito.when(dictionary.getValue(2)).thenReturn("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee");
        Mockito.when(dictionary.getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor")).thenReturn(3);
        Mockito.when(dictionary.getValue(3)).thenReturn("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#worksFor");
        Mockito.when(dictionary.getKey("http://www.Department0.University0.edu")).thenReturn(4);
        Mockito.when(dictionary.getValue(4)).thenReturn("http://www.Department0.University0.edu");
        Mockito.when(dictionary.getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom")).thenReturn(5);
        Mockito.when(dictionary.getValue(5)).thenReturn("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom");
        Mockito.when(dictionary.getKey("Some literal")).thenReturn(6);
        Mockito.when(dictionary.getValue(6)).thenReturn("Some literal");
        // These two strings and key 1000 are stubbed to throw, giving the exception tests a fixed
        // miss in each direction.
        Mockito.when(dictionary.getKey("Unknown literal")).thenThrow(new InexistentValueException("Unknown literal"));
        Mockito.when(dictionary.getKey("http://www.unknown.url.com")).thenThrow(new InexistentValueException("http://www.unknown.url.com"));
        Mockito.when(dictionary.getValue(1000)).thenThrow(new InexistentKeyException(1000));
        return dictionary;
    }
}
