/*
 * Checks the SQL that CQ2SQL builds from a parsed conjunctive query: one aliased table per atom,
 * the selected columns, join and constant conditions, and the column bookkeeping it reports.
 */
package fr.weldalor.lahdak.cqapri.db;

import static org.junit.Assert.assertEquals;

import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.common.lp.ClauseParser;

import java.util.Arrays;

import org.junit.Test;

public class CQ2SQLTest {

	@Test
	public void joinConstantAndPriority() {
		Clause q = new ClauseParser().parseClause(
				"Q(?1)<-<http://example.org/univ#teaches>(?0,?1), <http://example.org/univ#Professor>(?0), <http://e.org#attends>(\"o'b\",?1)");
		CQ2SQL t = new CQ2SQL(true, true, false);
		// With these flags each atom selects s, its o when it has one, and prio; the quote inside
		// o'b is doubled in the SQL literal.
		assertEquals("SELECT DISTINCT a0.s, a0.o, a0.prio, a1.s, a1.prio, a2.s, a2.o, a2.prio"
				+ " FROM \"teaches\" a0, \"professor\" a1, \"attends\" a2"
				+ " WHERE a1.s = a0.s AND a2.s = 'o''b' AND a2.o = a0.o", t.getQuery(q));
		assertEquals(8, t.getnumOfcolumns());
		// Columns are counted from 1: a0 owns 1 to 3, a1 owns 4 and 5, and a2 owns 6 to 8.
		assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5), Arrays.asList(6, 7, 8)),
				Arrays.asList(t.getCauseMask().values().toArray()));
		// Answer variable ?1 is a0.o, column 2.
		assertEquals(Arrays.asList(2), t.getselectansvars());
	}

	@Test
	public void encodedQuery() {
		Clause q = new ClauseParser().parseClause("Q(?0)<-t_3(?0), t_12(?0,7)");
		// Here the constant 7 appears unquoted, as a number.
		assertEquals("SELECT DISTINCT a0.s, a1.s, a1.o FROM \"t_3\" a0, \"t_12\" a1 WHERE a1.s = a0.s AND a1.o = 7",
				new CQ2SQL(false, false, true).getQuery(q));
	}
}
