/*
 * Checks NaiveReasoner against fixed expectations. Each test reformulates one named query from
 * queries.txt over the schema read from dblp.rdf, then asserts the exact number of conjunctive
 * queries in the resulting union. setUp parses the queries into a name-keyed map and then builds
 * the reasoner from getSchemas; tearDown drops both references. The counts depend on how Schema
 * closes its hierarchies and on how the reasoner removes duplicates, so a change to either can
 * shift them.
 */
package fr.inria.oak.reformulator.reasoning;

import com.google.common.io.Closeables;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.UnionOfConjunctiveQueries;
import fr.inria.oak.conjunctivequery.parser.CQParser;
import fr.inria.oak.conjunctivequery.parser.ParseException;
import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NaiveReasonerTest {

    /**
     * The leading slash makes Class.getResource resolve from the classpath root. getFile turns the
     * URL into a path, which FileReader can open only when the resource is a plain file on disk.
     */
    private final String SCHEMA_FILE = "/dblp.rdf";
    private final String QUERIES_FILE = "/queries.txt";
    protected NaiveReasoner reasoner;
    protected Map<String, ConjunctiveQuery> queries;

    @Before
    public void setUp() throws FileNotFoundException, SchemaException, ParseException {
        Reader queriesInput = new FileReader(this.getClass().getResource(QUERIES_FILE).getFile());
        try {
            CQParser parser = new CQParser(queriesInput);
            // Keys are query names such as Q001; get returns null for a name the file does not
            // define.
            this.queries = parser.parse();
        } finally {
            // closeQuietly discards an IOException raised by close, so a failed close never masks
            // the outcome of parsing.
            Closeables.closeQuietly(queriesInput);
        }
        this.reasoner = new NaiveReasoner(getSchemas());
    }

    /**
     * Protected so a subclass can supply other schemas. This version returns a single Schema read
     * with an empty base and language.
     */
    protected Collection<Schema> getSchemas() throws FileNotFoundException, SchemaException {
        Collection<Schema> schemas = new ArrayList<Schema>();
        Reader schemaInput = new FileReader(this.getClass().getResource(SCHEMA_FILE).getFile());
        try {
            schemas.add(new Schema(schemaInput));
        } finally {
            Closeables.closeQuietly(schemaInput);
        }
        return schemas;
    }

    @After
    public void tearDown(){
        // JUnit builds a new instance for each test, so nulling these fields here only drops
        // references early.
        this.reasoner = null;
        this.queries = null;
    }

    @Test
    public void testQuery1() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q001");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        // assertEquals takes the expected value first, so a failure reports 121 as expected next
        // to the actual union size.
        Assert.assertEquals(121, ucq.size());
    }

    @Test
    public void testQuery2() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q002");
        // Q002 and Q027 both expect 684, the largest count in this class.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(684, ucq.size());
    }

    @Test
    public void testQuery3() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q003");
        // Q003 is the first of ten queries that expect 36: Q003, Q011 to Q014, Q019, Q020, Q023,
        // Q025 and Q032.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery4() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q004");
        // A count of 1 means the union holds a single conjunctive query. Q004, Q005, Q015 to Q018,
        // Q021, Q022, Q024 and Q026 all expect it.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery5() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q005");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery6() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q006");
        // Q006 and Q008 both expect 19.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(19, ucq.size());
    }

    @Test
    public void testQuery7() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q007");
        // Q007, Q009 and Q033 each expect 4.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(4, ucq.size());
    }

    @Test
    public void testQuery8() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q008");
        // Shares its expected count of 19 with Q006.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(19, ucq.size());
    }

    @Test
    public void testQuery9() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q009");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(4, ucq.size());
    }

    @Test
    public void testQuery10() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q010");
        // Q010 and Q036 both expect 138.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(138, ucq.size());
    }

    @Test
    public void testQuery11() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q011");
        // Second of the ten queries that expect 36.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }


    @Test
    public void testQuery12() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q012");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery13() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q013");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery14() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q014");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery15() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q015");
        // One of the ten single-member results.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery16() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q016");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery17() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q017");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery18() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q018");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery19() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q019");
        // Another member of the group that expects 36.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery20() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q020");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery21() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q021");
        // Single-member result, like Q004.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery22() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q022");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery23() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q023");
        // Expects 36, like Q003.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery24() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q024");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery25() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q025");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery26() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q026");
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(1, ucq.size());
    }

    @Test
    public void testQuery27() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q027");
        // Same expected count as Q002.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(684, ucq.size());
    }

    @Test
    public void testQuery28() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q028");
        // Q028 expects 513, a count no other test here shares.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(513, ucq.size());
    }

    @Test
    public void testQuery31() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q031");
        // Q031 expects 73, also unique among these tests.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(73, ucq.size());
    }

    @Test
    public void testQuery32() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q032");
        // Last of the ten queries that expect 36.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(36, ucq.size());
    }

    @Test
    public void testQuery33() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q033");
        // Shares its expected count of 4 with Q007 and Q009.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(4, ucq.size());
    }

    @Test
    public void testQuery34() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q034");
        // Q034 expects 144, unique here.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(144, ucq.size());
    }

    @Test
    public void testQuery36() throws ReasonerException{
        ConjunctiveQuery query = this.queries.get("Q036");
        // Matches Q010's expected count of 138.
        UnionOfConjunctiveQueries ucq = this.reasoner.reformulate(query);
        Assert.assertEquals(138, ucq.size());
    }
}
