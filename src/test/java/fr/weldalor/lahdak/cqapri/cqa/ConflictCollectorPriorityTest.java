package fr.weldalor.lahdak.cqapri.cqa;

import static org.junit.Assert.assertTrue;

import fr.weldalor.lahdak.cqapri.db.results.Cause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ConflictCollectorPriorityTest {

	/**
	 * Assertions 7 and 8 are both reached from 4 and 6 in the same round of the priority closure;
	 * they must keep one SAT variable each. Every priority repair keeps 4, 5 or 6, so the answer
	 * is AR.
	 */
	@Test
	public void sharedNeighbourGetsOneVariable() throws Exception {
		Parameters p = new Parameters(true, false, false, null, null, null, null, null, null, null, null, null, false,
				false, false, false, false, false, false, false, false);
		// In each row, the first number is an assertion and the others are those it conflicts
		// with; {5, 1, 3, 6} means 5 conflicts with 1, 3 and 6.
		int[][] conflicts = { { 1, 5, 7 }, { 2, 6, 8 }, { 3, 5, 7, 8 }, { 4, 7, 8 }, { 5, 1, 3, 6 }, { 6, 7, 8 },
				{ 7, 4 }, { 8, 4 } };
		Map<Integer, Set<Integer>> cn = new HashMap<>();
		for (int[] c : conflicts) {
			Set<Integer> s = new HashSet<>();
			for (int i = 1; i < c.length; i++)
				s.add(c[i]);
			cn.put(c[0], s);
		}
		List<Cause> causes = new ArrayList<>();
		// Three causes of one assertion each, so answer 1 holds if any one of 6, 5 or 4 is kept.
		for (int a : Arrays.asList(6, 5, 4))
			causes.add(new Cause(new HashSet<>(Collections.singleton(a))));
		Map<Integer, List<Cause>> grouped = new HashMap<>();
		// All causes sit under answer 1, the one asserted below.
		grouped.put(1, causes);
		QueryAnswers q = new ConflictCollectorPriority(cn, p).sortAnswersAndExplainIfDemanded(grouped, null, null,
				null, null);
		// Every priority repair keeps at least one of 4, 5 or 6, so answer 1 must be classed as
		// AR.
		assertTrue(q.getAR().contains(1));
	}
}
