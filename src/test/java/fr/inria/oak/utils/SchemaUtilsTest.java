/*
 * Tests that SchemaUtils.encode and decode translate a schema between URIs and dictionary codes in
 * both directions. Each test builds the same coded schema by hand, with classes 1 to 4 and
 * properties 5 and 6 as decimal strings, and compares it with the schema read from
 * valid_format.rdf. testEncode expects encoding the file schema to give the hand-built one, and
 * testDecode expects decoding the hand-built one to give the file schema. Both use a mock
 * dictionary, rebuilt before each test, that stubs six URIs in both directions.
 */
package fr.inria.oak.utils;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import fr.inria.oak.dictionary.Dictionary;
import fr.inria.oak.dictionary.DictionaryException;
import fr.inria.oak.dictionary.InexistentKeyException;
import fr.inria.oak.dictionary.InexistentValueException;
import fr.inria.oak.dictionary.MemoryDictionary;
import fr.inria.oak.reformulator.exceptions.SchemaException;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The Class SchemaUtilsTest.
 * 
 */
public class SchemaUtilsTest {

    /**
     * Used for both directions; setUp replaces it before each test so stubs never carry over
     * between tests.
     */
    private Dictionary dictionary;

    @Before
    public void setUp () throws DictionaryException,
            InexistentValueException, InexistentKeyException {
        this.dictionary = SchemaUtilsTest.createMockedDatabaseDictionary();
    }

    @After
    public void tearDown (
    ) {

    }

    @Test
    public void testEncode () throws FileNotFoundException, SchemaException,
            DictionaryException, InexistentValueException {

        // Expected codes are the mock's integer keys written as decimal strings, so key 1 for
        // Person becomes "1"; the Schema holds strings, not integers.
        final Set<String> classes = new HashSet<>();
        classes.add("1");
        classes.add("2");
        classes.add("3");
        classes.add("4");

        final Set<String> properties = new HashSet<>();
        properties.add("5");
        properties.add("6");

        // Class 1 (Person) maps to the subclass set {2} (Employee), and class 3 (Organization)
        // maps to {4} (University).
        final Map<String, Set<String>> subClasses =
                new HashMap<String, Set<String>>();
        Set<String> classSubClasses = new HashSet<String>();
        classSubClasses.add("2");
        subClasses.put("1", classSubClasses);

        // A new set is needed here: put keeps the reference, so adding 4 to the old set would also
        // give class 1 the subclass 4.
        classSubClasses = new HashSet<String>();
        classSubClasses.add("4");
        subClasses.put("3", classSubClasses);

        final Map<String, Set<String>> subProperties =
                new HashMap<String, Set<String>>();
        // Property 5 (degreeFrom) has the sub-property 6 (doctoralDegreeFrom).
        Set<String> propertySubProperties = new HashSet<String>();
        propertySubProperties.add("6");
        subProperties.put("5", propertySubProperties);

        // Ranges and domains are keyed by class code with property codes as values: University (4)
        // here for both properties, and Person (1) below in domains.
        final Map<String, Set<String>> ranges =
                new HashMap<String, Set<String>>();
        Set<String> classRanges = new HashSet<String>();
        classRanges.add("5");
        classRanges.add("6");
        ranges.put("4", classRanges);

        final Map<String, Set<String>> domains =
                new HashMap<String, Set<String>>();
        Set<String> classDomains = new HashSet<String>();
        classDomains.add("5");
        classDomains.add("6");
        domains.put("1", classDomains);

        // Constructor order is classes, properties, subclasses, subproperties, ranges, domains;
        // assertEquals then relies on Schema equality across these.
        Schema expected =
                new Schema(classes, properties, subClasses, subProperties,
                        ranges, domains);

        Schema schema = new Schema(new FileReader(this.getClass()
                .getResource("/valid_format.rdf").getFile()));

        // Passes only if the file's classes and properties are exactly these six URIs with these
        // relations, since the mock stubs no others.
        Assert.assertEquals(expected, SchemaUtils.encode(schema, this.dictionary));
    }

    @Test
    public void testDecode () throws FileNotFoundException, SchemaException,
            DictionaryException, NumberFormatException, InexistentKeyException {

        // Same coded schema as in testEncode, now used as the input.
        final Set<String> classes = new HashSet<>();
        classes.add("1");
        classes.add("2");
        classes.add("3");
        classes.add("4");

        final Set<String> properties = new HashSet<>();
        properties.add("5");
        properties.add("6");

        final Map<String, Set<String>> subClasses =
                new HashMap<String, Set<String>>();
        Set<String> classSubClasses = new HashSet<String>();
        classSubClasses.add("2");
        subClasses.put("1", classSubClasses);

        classSubClasses = new HashSet<String>();
        classSubClasses.add("4");
        subClasses.put("3", classSubClasses);

        final Map<String, Set<String>> subProperties =
                new HashMap<String, Set<String>>();
        Set<String> propertySubProperties = new HashSet<String>();
        propertySubProperties.add("6");
        subProperties.put("5", propertySubProperties);

        final Map<String, Set<String>> ranges =
                new HashMap<String, Set<String>>();
        Set<String> classRanges = new HashSet<String>();
        classRanges.add("5");
        classRanges.add("6");
        ranges.put("4", classRanges);

        final Map<String, Set<String>> domains =
                new HashMap<String, Set<String>>();
        Set<String> classDomains = new HashSet<String>();
        classDomains.add("5");
        classDomains.add("6");
        domains.put("1", classDomains);

        Schema schema =
                new Schema(classes, properties, subClasses, subProperties,
                        ranges, domains);

        // The file schema is the expected result here, so decoding must turn each code string back
        // into the URI that the mock's getValue gives for that integer.
        Schema expected =
                new Schema(new FileReader(this.getClass()
                        .getResource("/valid_format.rdf").getFile()));

        Assert.assertEquals(expected, SchemaUtils.decode(schema, this.dictionary));

    }

    /**
     * Same six class and property stubs as in ReasonerTest, without keys 7 to 9, since these tests
     * use no query terms. Each getKey stub has a matching getValue stub for the same integer, so
     * one mock serves both encode and decode; unstubbed arguments get Mockito's defaults.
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

        return dictionary;
    }
}
