/*
 * Checks that query reformulation and dictionary encoding commute: reformulating a query over the
 * schema and then encoding each result must equal reformulating the encoded query over the encoded
 * schema. Both sides take codes from one mocked dictionary, built by
 * createMockedDatabaseDictionary, which maps eight URIs and the short string rdf:type to the
 * integers 1 to 9. setUp rebuilds that mock before each test, and the schema is read from the
 * valid_format.rdf test resource.
 */
package fr.inria.oak.utils;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.Variable;
import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.dictionary.MemoryDictionary;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.NaiveReasoner;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests the encoding of query reformulation.
 * 
 */
public class ReasonerTest {

    /**
     * Shared by the test method and the encoding helpers; setUp assigns a fresh mock before each
     * test.
     */
    private Dictionary dictionary;

    @Before
    public void setUp () throws DictionaryException,
            InexistentValueException, InexistentKeyException {
        this.dictionary = ReasonerTest.createMockedDatabaseDictionary();
    }

    @After
    public void tearDown () {

    }

    @Test
    public void testReformulationAlgorithmWithEncoding ()
            throws FileNotFoundException, SchemaException,
            DictionaryException, InexistentValueException, ReasonerException {

        // getResource(...).getFile() gives a filesystem path, so the resource must sit on disk
        // rather than inside a jar; if it is absent, getResource returns null and the test ends
        // with a NullPointerException.
        Schema schema =
                new Schema(
                        new FileReader(this.getClass()
                                .getResource("/valid_format.rdf").getFile()));

        final Reasoner reasoner = new NaiveReasoner(schema);

        // The strings 8 and 9 are the decimal forms of the keys the mock returns for the full
        // rdf:type URI and for the short string rdf:type.
        final Reasoner encodedReasoner =
                new NaiveReasoner(SchemaUtils.encode(schema, this.dictionary),
                        "8", "9");

        // Asks for every X of type Person with degreeFrom Department0.University0; each URI in the
        // body has a stubbed key (8, 1, 5 and 7).
        final List<Term> head = new ArrayList<>();
        head.add(new Variable("X"));

        final List<TriplePattern> body = new ArrayList<>();
        body.add(new TriplePattern(new Variable("X"), new Constant.URI(
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                new Constant.URI(
                        "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person")));
        body.add(new TriplePattern(
                new Variable("X"),
                new Constant.URI(
                        "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom"),
                new Constant.URI("http://www.Department0.University0.edu")));

        final ConjunctiveQuery query = new ConjunctiveQuery(head, body);

        // Reference side: reformulate over full URIs first, then encode each resulting conjunctive
        // query with the same dictionary.
        final UnionOfConjunctiveQueries reformulations =
                reasoner.reformulate(query);

        // A set makes the comparison independent of the order of reformulations, and
        // reformulations that encode to equal queries count once.
        Set<ConjunctiveQuery> expectedEncodedReformulations =
                new HashSet<ConjunctiveQuery>();
        for (ConjunctiveQuery q : reformulations.getConjunctiveQueries()) {
            expectedEncodedReformulations.add(ConjunctiveQueryUtils.encode(q,
                    this.dictionary));
        }

        // Other side: encode the original query first, then reformulate it with encodedReasoner;
        // the two unions must be equal.
        Assert.assertEquals(new UnionOfConjunctiveQueries(
                expectedEncodedReformulations),
                encodedReasoner.reformulate(ConjunctiveQueryUtils.encode(query,
                        this.dictionary)));

    }

    /**
     * Stubs getKey and getValue as inverse pairs, so key k and its string map to each other in
     * both directions; any other argument gets Mockito's default answer (zero or null) rather than
     * an exception. Being public and static, it can be called without an instance of this test.
     */
    public static MemoryDictionary createMockedDatabaseDictionary ()
            throws DictionaryException, InexistentValueException,
            InexistentKeyException {

        final MemoryDictionary dictionary =
                mock(MemoryDictionary.class);

        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person"))
                .thenReturn(1);
        when(dictionary.getValue(1)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Person");
        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee"))
                .thenReturn(2);
        when(dictionary.getValue(2)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Employee");
        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Organization"))
                .thenReturn(3);
        when(dictionary.getValue(3)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#Organization");
        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#University"))
                .thenReturn(4);
        when(dictionary.getValue(4)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#University");
        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom"))
                .thenReturn(5);
        when(dictionary.getValue(5)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#degreeFrom");
        when(
                dictionary
                        .getKey("http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#doctoralDegreeFrom"))
                .thenReturn(6);
        when(dictionary.getValue(6)).thenReturn(
                "http://www.lehigh.edu/~zhp2/2004/0401/univ-bench.owl#doctoralDegreeFrom");
        // Key 7 covers the object constant of the query's second triple pattern.
        when(dictionary.getKey("http://www.Department0.University0.edu"))
                .thenReturn(7);
        when(dictionary.getValue(7)).thenReturn(
                "http://www.Department0.University0.edu");
        // Keys 8 and 9 give rdf:type in two spellings, the full URI used in the query and the
        // short form, and are the two codes handed to the encoded reasoner.
        when(
                dictionary
                        .getKey("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))
                .thenReturn(8);
        when(dictionary.getValue(8)).thenReturn(
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        when(dictionary.getKey("rdf:type")).thenReturn(9);
        when(dictionary.getValue(9)).thenReturn("rdf:type");

        return dictionary;
    }
}
