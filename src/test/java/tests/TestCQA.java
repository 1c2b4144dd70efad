/*
 * Builds a fixed map from answer ids to their causes and a conflict map from assertion ids to the
 * ids they clash with, then checks which answer buckets ConflictCollectorClassic and
 * ConflictCollectorPriority put each answer in. setUp runs before each test and rebuilds the six
 * answers. Each test then builds its own conflict map and Parameters before it calls
 * sortAnswersAndExplainIfDemanded. Both tests end with checkNotBrave, which holds the checks
 * shared by answers 5 and 6.
 */
package tests;

import fr.inria.oak.dictionary.DictionaryException;
import fr.weldalor.lahdak.cqapri.cqa.ConflictCollector;
import fr.weldalor.lahdak.cqapri.cqa.ConflictCollectorClassic;
import fr.weldalor.lahdak.cqapri.cqa.ConflictCollectorPriority;
import fr.weldalor.lahdak.cqapri.cqa.Parameters;
import fr.weldalor.lahdak.cqapri.cqa.QueryAnswers;
import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class TestCQA {

	private Parameters parameters;
	/**
	 * Conflict map: the key is an assertion id and the value holds the ids it conflicts with.
	 * setUp leaves it unset, so each test must fill it before it builds a collector.
	 */
	private Map<Integer, Set<Integer>> cn;
	/**
	 * Maps an answer id to the causes that support it; each cause wraps a set of assertion ids
	 * built in setUp.
	 */
	private Map<Integer, List<Cause>> groupedcauses;
	/**
	 * idAnswers, groupedFullCauses, idAssertionsMap and initialNumOfCause are never assigned in
	 * this class, so every call to sortAnswersAndExplainIfDemanded receives null for them.
	 */
	private Map<Integer, String> idAnswers;
	private Map<Cause, Set<Integer>> groupedFullCauses;
	private Map<Integer, List> idAssertionsMap;
	private Map<Integer, Integer> initialNumOfCause;

	@Before
	public void setUp() throws Exception {
		// All boolean flags are false and every reference argument is null; testCQAWithPriority
		// replaces this with its own instances.
		parameters = new Parameters(false, false, false, null, null, null, null, null, null, null, null, null, false,
				false, false, false, false, false, false, false, false);
		groupedcauses = new HashMap<>();
		List<Cause> causes1 = new ArrayList<>();
		@SuppressWarnings("rawtypes")
		Set c = new HashSet();
		c.add(1);
		causes1.add(new Cause(c));
		c = new HashSet();
		c.add(2);
		causes1.add(new Cause(c));
		groupedcauses.put(1, causes1);
		List<Cause> causes2 = new ArrayList<>();
		c = new HashSet();
		c.add(3);
		causes2.add(new Cause(c));
		c = new HashSet();
		c.add(6);
		causes2.add(new Cause(c));
		groupedcauses.put(2, causes2);
		List<Cause> causes3 = new ArrayList<>();
		// Answer 3 has one cause with no assertion ids, so no conflict entry can involve it; the
		// classic test expects it only in IAR.
		c = new HashSet();
		causes3.add(new Cause(c));
		groupedcauses.put(3, causes3);
		List<Cause> causes4 = new ArrayList<>();
		c = new HashSet();
		c.add(8);
		causes4.add(new Cause(c));
		groupedcauses.put(4, causes4);
		List<Cause> causes5 = new ArrayList<>();
		// Answer 5's single cause holds 10 and 11, which conflict with each other in both tests'
		// maps.
		c = new HashSet();
		c.add(10);
		c.add(11);
		causes5.add(new Cause(c));
		groupedcauses.put(5, causes5);
		List<Cause> causes6 = new ArrayList<>();
		// Answer 6's cause is 12, which both tests list as conflicting with itself.
		c = new HashSet();
		c.add(12);
		causes6.add(new Cause(c));
		groupedcauses.put(6, causes6);
	}

	@Test
	public void testCQAWithoutPriority() {

		// Every conflict here is listed in both directions, e.g. 1 maps to 2 and 2 maps to 1.
		cn = new HashMap<>();
		Set<Integer> confa = new HashSet<>();
		confa.add(2);
		cn.put(1, confa);
		Set<Integer> confb = new HashSet<>();
		confb.add(1);
		cn.put(2, confb);
		// 3, 4, 5 and 6 form a chain 3-4-5-6, and answer 2 holds the chain's two ends, 3 and 6, as
		// separate causes; the test expects answer 2 in AR but not IAR.
		Set<Integer> confc = new HashSet<>();
		confc.add(4);
		cn.put(3, confc);
		Set<Integer> confd = new HashSet<>();
		confd.add(3);
		confd.add(5);
		cn.put(4, confd);
		Set<Integer> confe = new HashSet<>();
		confe.add(4);
		confe.add(6);
		cn.put(5, confe);
		Set<Integer> conff = new HashSet<>();
		conff.add(5);
		cn.put(6, conff);
		// 8 conflicts only with 9, and 9 belongs to no cause, so answer 4 (cause {8}) is expected
		// in brave but not in AR.
		Set<Integer> conf8 = new HashSet<>();
		conf8.add(9);
		cn.put(8, conf8);
		Set<Integer> conf9 = new HashSet<>();
		conf9.add(8);
		cn.put(9, conf9);
		Set<Integer> conf10 = new HashSet<>();
		conf10.add(11);
		cn.put(10, conf10);
		Set<Integer> conf11 = new HashSet<>();
		conf11.add(10);
		cn.put(11, conf11);
		Set<Integer> conf12 = new HashSet<>();
		conf12.add(12);
		cn.put(12, conf12);

		ConflictCollector cc = new ConflictCollectorClassic(cn, parameters);

		QueryAnswers qans = cc.sortAnswersAndExplainIfDemanded(groupedcauses, groupedFullCauses, idAssertionsMap,
				idAnswers, initialNumOfCause);
		// Answer 1 has causes {1} and {2}, which conflict with each other; it is expected in AR
		// but not IAR.
		assertTrue(qans.getAR().contains(1));
		assertFalse(qans.getIAR().contains(1));
		assertFalse(qans.getbrave().contains(1));
		assertFalse(qans.getnotBrave().contains(1));
		assertTrue(qans.getAR().contains(2));
		assertFalse(qans.getIAR().contains(2));
		assertFalse(qans.getbrave().contains(2));
		assertFalse(qans.getnotBrave().contains(2));
		assertTrue(qans.getIAR().contains(3));
		assertFalse(qans.getAR().contains(3));
		assertFalse(qans.getbrave().contains(3));
		assertFalse(qans.getnotBrave().contains(3));
		assertTrue(qans.getbrave().contains(4));
		assertFalse(qans.getIAR().contains(4));
		assertFalse(qans.getAR().contains(4));
		assertFalse(qans.getnotBrave().contains(4));
		checkNotBrave(qans);

	}

	@Test
	public void testCQAWithPriority() throws DictionaryException, SQLException {
		// Conflicts are listed in one direction only: 2, 11 and 13 have no entries of their own,
		// and 9 maps to 13 rather than back to 8.
		cn = new HashMap<>();
		Set<Integer> confa = new HashSet<>();
		confa.add(2);
		cn.put(1, confa);
		Set<Integer> conf10 = new HashSet<>();
		conf10.add(11);
		cn.put(10, conf10);
		Set<Integer> conf12 = new HashSet<>();
		conf12.add(12);
		cn.put(12, conf12);
		Set<Integer> conf8 = new HashSet<>();
		conf8.add(9);
		cn.put(8, conf8);
		Set<Integer> conf9 = new HashSet<>();
		conf9.add(13);
		cn.put(9, conf9);

		// Only the first flag is set; the second run below also sets the third flag.
		parameters = new Parameters(true, false, false, null, null, null, null, null, null, null, null, null, false,
				false, false, false, false, false, false, false, false);

		ConflictCollector cc = new ConflictCollectorPriority(cn, parameters);

		QueryAnswers qans = cc.sortAnswersAndExplainIfDemanded(groupedcauses, groupedFullCauses, idAssertionsMap,
				idAnswers, initialNumOfCause);
		// Answer 1, in AR in the classic test, is expected in ApproxIAR here, where only 1 to 2 is
		// listed.
		assertTrue(qans.getApproxIAR().contains(1));
		assertFalse(qans.getAR().contains(1));
		assertFalse(qans.getbrave().contains(1));
		assertFalse(qans.getnotBrave().contains(1));
		assertFalse(qans.getApproxIAR().contains(4));
		assertFalse(qans.getIAR().contains(4));
		// With the third flag off, answer 4 (cause {8}, with 8 to 9 and 9 to 13) is expected in
		// AR.
		assertTrue(qans.getAR().contains(4));
		assertFalse(qans.getbrave().contains(4));
		assertFalse(qans.getnotBrave().contains(4));
		checkNotBrave(qans);

		// Same conflict map with the third flag also set; a new collector is built so that the
		// changed parameters are used.
		parameters = new Parameters(true, false, true, null, null, null, null, null, null, null, null, null, false,
				false, false, false, false, false, false, false, false);

		cc = new ConflictCollectorPriority(cn, parameters);

		qans = cc.sortAnswersAndExplainIfDemanded(groupedcauses, groupedFullCauses, idAssertionsMap, idAnswers,
				initialNumOfCause);
		assertTrue(qans.getApproxIAR().contains(1));
		assertFalse(qans.getAR().contains(1));
		assertFalse(qans.getbrave().contains(1));
		assertFalse(qans.getnotBrave().contains(1));
		assertFalse(qans.getApproxIAR().contains(4));
		// Setting the third flag moves answer 4 from AR to IAR, while answer 1 stays in ApproxIAR.
		assertTrue(qans.getIAR().contains(4));
		assertFalse(qans.getAR().contains(4));
		assertFalse(qans.getbrave().contains(4));
		assertFalse(qans.getnotBrave().contains(4));
		checkNotBrave(qans);

	}

	/**
	 * Shared by both tests: answer 5 ({10,11}, with 10 conflicting with 11) and answer 6 ({12},
	 * conflicting with itself) must land only in notBrave. Each test's conflict map keeps the
	 * entries for 10 and 12 so that this holds.
	 */
	private void checkNotBrave(QueryAnswers qans) {
		assertTrue(qans.getnotBrave().contains(5));
		assertFalse(qans.getIAR().contains(5));
		assertFalse(qans.getAR().contains(5));
		assertFalse(qans.getbrave().contains(5));
		assertTrue(qans.getnotBrave().contains(6));
		assertFalse(qans.getIAR().contains(6));
		assertFalse(qans.getAR().contains(6));
		assertFalse(qans.getbrave().contains(6));
	}

}
