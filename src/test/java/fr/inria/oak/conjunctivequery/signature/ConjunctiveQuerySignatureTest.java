/*
 * Checks that query signatures agree when queries differ only by variable names or pattern order,
 * and differ otherwise. Before each test, setUp parses a classpath resource into a map of queries
 * by name; after it, tearDown drops the map. Each test builds signatures for two named queries and
 * compares their hash codes.
 */
package fr.inria.oak.conjunctivequery.signature;

import com.google.common.io.Closeables;

import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.parser.CQParser;
import fr.inria.oak.conjunctivequery.parser.ParseException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConjunctiveQuerySignatureTest
{
		private final String QUERIES_FILE = "/queriesSignature.txt";
		
		protected Map<String, ConjunctiveQuery> queries;
		
		@Before
		public void setUp() throws FileNotFoundException, ParseException
		{
			// The resource must be on the classpath as a plain file; if it is missing, getResource
			// returns null and setUp fails.
			Reader queriesInput = new FileReader( getClass().getResource(QUERIES_FILE).getFile() );
			try {
				CQParser parser = new CQParser(queriesInput);

				this.queries = parser.parse();
			} finally {
				// Closing in finally releases the reader even when parsing throws.
				Closeables.closeQuietly(queriesInput);
			}
		}
		
		@After
		public void tearDown()
		{
			this.queries = null;
		}
		
		@Test
		public void testVariableRename()
		{
			// Q001 and Q002 must give equal hashes.
			ConjunctiveQuery query1 = this.queries.get("Q001");
			ConjunctiveQuery query2 = this.queries.get("Q002");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertEquals(signature1.hashCode(), signature2.hashCode());
		}
		
		@Test
		public void testVariableRenameAndDifferentObject()
		{
			// Q001 and Q003 must give different hashes.
			ConjunctiveQuery query1 = this.queries.get("Q001");
			ConjunctiveQuery query2 = this.queries.get("Q003");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertFalse(signature1.hashCode() == signature2.hashCode());
		}
		
		@Test
		public void testAlterSubjectAndObjet()
		{
			// Q001 and Q004 must give different hashes, so swapping subject and object changes the
			// signature.
			ConjunctiveQuery query1 = this.queries.get("Q001");
			ConjunctiveQuery query2 = this.queries.get("Q004");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertFalse(signature1.hashCode() == signature2.hashCode());
		}
		
		@Test
		public void testAtomsOrder()
		{
			// Q005 and Q006 must hash alike, whatever the order of their patterns.
			ConjunctiveQuery query1 = this.queries.get("Q005");
			ConjunctiveQuery query2 = this.queries.get("Q006");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertEquals(signature1.hashCode(), signature2.hashCode());
		}
		
		
		@Test
		public void testAtomsOrderAndVariableRename()
		{
			// Q005 and Q007 must hash alike, under both pattern reordering and variable renaming.
			ConjunctiveQuery query1 = this.queries.get("Q005");
			ConjunctiveQuery query2 = this.queries.get("Q007");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertEquals(signature1.hashCode(), signature2.hashCode());
		}
		
		@Test
		public void testVariableRename2()
		{
			// Q010 and Q011 must give equal hashes.
			ConjunctiveQuery query1 = this.queries.get("Q010");
			ConjunctiveQuery query2 = this.queries.get("Q011");
			
			ConjunctiveQuerySignature signature1 = new ConjunctiveQuerySignature(query1);
			ConjunctiveQuerySignature signature2 = new ConjunctiveQuerySignature(query2);
					
			Assert.assertEquals(signature1.hashCode(), signature2.hashCode());
		}
}
