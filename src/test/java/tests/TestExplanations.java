/*
 * Checks the explanation sets that ConflictCollectorClassic returns for one answer backed by four
 * causes over assertions 1 to 6. setUp builds the causes and records each in groupedFullCauses
 * against its own assertion set. It also builds a conflict map over 1 to 5 that lists every pair
 * in both directions. The single test classifies the answer, then reads getNecessaryFor and
 * getRelevantFor under the keys "ar" and "notiar".
 */
package tests;

import fr.weldalor.lahdak.cqapri.cqa.ConflictCollector;
import fr.weldalor.lahdak.cqapri.cqa.ConflictCollectorClassic;
import fr.weldalor.lahdak.cqapri.cqa.MySet;
import fr.weldalor.lahdak.cqapri.cqa.Parameters;
import fr.weldalor.lahdak.cqapri.cqa.QueryAnswers;
import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class TestExplanations {

	private Parameters parameters;
	private Map<Integer, Set<Integer>> cn;
	private Map<Integer, List<Cause>> groupedcauses;
	private Map<Integer, String> idAnswers;
	private Map<Cause, Set<Integer>> groupedFullCauses;
	private Map<Integer, List> idAssertionsMap;
	private Map<Integer, Integer> initialNumOfCause;

	@Before
	public void setUp() throws Exception {
		// These parameters differ from the base parameters in TestCQA only in the fourteenth
		// argument, which is true here.
		parameters = new Parameters(false, false, false, null, null, null, null, null, null, null, null, null, false,
				true, false, false, false, false, false, false, false);
		groupedcauses = new HashMap<>();
		groupedFullCauses = new HashMap<>();
		List<Cause> causes1 = new ArrayList<>();
		@SuppressWarnings("rawtypes")
		Set c = new MySet();
		c.add(1);
		c.add(6);
		Cause cause = new Cause(c);
		groupedFullCauses.put(cause, c);
		causes1.add(cause);
		c = new MySet();
		c.add(2);
		c.add(3);
		cause = new Cause(c);
		groupedFullCauses.put(cause, c);
		causes1.add(cause);
		// Causes {4} and {5} conflict with each other and with both 2 and 3, so each clashes with
		// cause {2,3}; assertion 6 appears in no conflict entry.
		c = new MySet();
		c.add(4);
		cause = new Cause(c);
		groupedFullCauses.put(cause, c);
		causes1.add(cause);
		c = new MySet();
		c.add(5);
		cause = new Cause(c);
		groupedFullCauses.put(cause, c);
		causes1.add(cause);
		groupedcauses.put(1, causes1);
		
		cn = new HashMap<>();
		Set<Integer> conf1 = new HashSet<>();
		conf1.add(2);
		cn.put(1, conf1);

		Set<Integer> conf2 = new HashSet<>();
		conf2.add(1);
		conf2.add(4);
		conf2.add(5);
		cn.put(2, conf2);

		Set<Integer> conf3 = new HashSet<>();
		conf3.add(4);
		conf3.add(5);
		cn.put(3, conf3);

		Set<Integer> conf4 = new HashSet<>();
		conf4.add(2);
		conf4.add(3);
		conf4.add(5);
		cn.put(4, conf4);

		Set<Integer> conf5 = new HashSet<>();
		conf5.add(2);
		conf5.add(3);
		conf5.add(4);
		cn.put(5, conf5);
		

	}
	
		@Test
		public void testNecessaryAndRelevant() {

			// idAssertionsMap, idAnswers and initialNumOfCause are never assigned in this class,
			// so they reach the collector as null.
			ConflictCollector cc = new ConflictCollectorClassic(cn, parameters);

			QueryAnswers qans = cc.sortAnswersAndExplainIfDemanded(groupedcauses, groupedFullCauses, idAssertionsMap,
					idAnswers, initialNumOfCause);

			assertTrue(qans.getAR().contains(1));
			assertFalse(qans.getIAR().contains(1));
			
			// The expected necessary set for the AR result is the union of the first two causes,
			// {1,6} and {2,3}; 4 and 5 are excluded.
			assertEquals(qans.getNecessaryFor("ar", 1).size(), 4);
			assertTrue(qans.getNecessaryFor("ar", 1).contains(1));
			assertTrue(qans.getNecessaryFor("ar", 1).contains(6));
			assertTrue(qans.getNecessaryFor("ar", 1).contains(2));
			assertTrue(qans.getNecessaryFor("ar", 1).contains(3));
			assertFalse(qans.getNecessaryFor("ar", 1).contains(4));
			assertFalse(qans.getNecessaryFor("ar", 1).contains(5));

			assertEquals(qans.getRelevantFor("ar", 1).size(), 4);
			assertTrue(qans.getRelevantFor("ar", 1).contains(1));
			assertTrue(qans.getRelevantFor("ar", 1).contains(6));
			assertTrue(qans.getRelevantFor("ar", 1).contains(2));
			assertTrue(qans.getRelevantFor("ar", 1).contains(3));
			assertFalse(qans.getRelevantFor("ar", 1).contains(4));
			assertFalse(qans.getRelevantFor("ar", 1).contains(5));
			
			// Only assertion 2 is expected as necessary for the "notiar" key.
			assertEquals(qans.getNecessaryFor("notiar", 1).size(), 1);
			assertTrue(qans.getNecessaryFor("notiar", 1).contains(2));
			
			// The expected relevant set is 2 together with the assertions it conflicts with, 1, 4
			// and 5; 3 is excluded even though it shares cause {2,3} with 2.
			assertEquals(qans.getRelevantFor("notiar", 1).size(), 4);
			assertTrue(qans.getRelevantFor("notiar", 1).contains(2));
			assertTrue(qans.getRelevantFor("notiar", 1).contains(1));
			assertTrue(qans.getRelevantFor("notiar", 1).contains(4));
			assertTrue(qans.getRelevantFor("notiar", 1).contains(5));
			assertFalse(qans.getRelevantFor("notiar", 1).contains(3));
		}


}
