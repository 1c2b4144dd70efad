/*
 * Checks that SignedConjunctiveQueriesSet keeps one query per signature. Each test adds two named
 * queries to an empty set and expects one member. setUp reads dblp.rdf into a Schema and parses
 * queriesSignature.txt into a name-keyed map; tearDown drops the map.
 */
package fr.inria.oak.reformulator.reasoning;

import com.google.common.io.Closeables;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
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

public class SignedConjunctiveQueriesSetTest {
    private final String SCHEMA_FILE = "/dblp.rdf";
    /**
     * Names such as Q008 refer to this file's queries, not to the queries in queries.txt used by
     * NaiveReasonerTest.
     */
    private final String QUERIES_FILE = "/queriesSignature.txt";
	protected Map<String, ConjunctiveQuery> queries;

    @Before
    public void setUp() throws FileNotFoundException, SchemaException, ParseException {
    	Collection<Schema> schemas = new ArrayList<Schema>();
        Reader schemaInput = new FileReader(this.getClass().getResource(SCHEMA_FILE).getFile());
        try {
            schemas.add(new Schema(schemaInput));
        } finally {
            Closeables.closeQuietly(schemaInput);
        }

        Reader queriesInput = new FileReader(this.getClass().getResource(QUERIES_FILE).getFile());
        try {
            CQParser parser = new CQParser(queriesInput);
            this.queries = parser.parse();
        } finally {
            // closeQuietly drops any IOException raised by close.
            Closeables.closeQuietly(queriesInput);
        }
	}
	

    @After
    public void tearDown(){
        this.queries = null;
    }

	@Test
    public void testAdd(){
		// A size of 1 holds only if Q009's signature hash equals Q008's, so the second add returns
		// false.
		ConjunctiveQuery q1 = this.queries.get("Q008");
		ConjunctiveQuery q2 = this.queries.get("Q009");
		SignedConjunctiveQueriesSet set = new SignedConjunctiveQueriesSet();
		set.add(q1);
		set.add(q2);
		Assert.assertEquals(1,set.size());
	}
	
	@Test
    public void testAddVariableRename(){
		// Passes only if Q011's signature hash equals Q010's, so the set keeps only Q010.
		ConjunctiveQuery q1 = this.queries.get("Q010");
		ConjunctiveQuery q2 = this.queries.get("Q011");
		SignedConjunctiveQueriesSet set = new SignedConjunctiveQueriesSet();
		set.add(q1);
		set.add(q2);
		Assert.assertEquals(1,set.size());
	}
	
}
