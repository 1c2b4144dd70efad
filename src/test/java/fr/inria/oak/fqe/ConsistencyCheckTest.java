/*
 * Writes four query runs into a temporary folder, runs ConsistencyCheck on the folder for dataset
 * "ds" with standard output captured, and checks the three report lines. Only q1 has runs with
 * different result counts.
 */
package fr.inria.oak.fqe;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.IntFragment;
import fr.inria.oak.qf.IntFragmentation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsistencyCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Only the algorithm, dataset, query and result count vary between runs; every other
	 * constructor argument is a fixed filler value.
	 */
	private void write(FragmentationAlgorithm algorithm, String dataset, String query, int results) throws Exception {
		new QueryExecution(algorithm, DatabaseEngine.POSTGRESQL, SqlSyntax.CTE_JOINED_REFORMULATIONS, dataset, query,
				"SELECT 1", new IntFragmentation(new IntFragment(0)), 1, Collections.<Long, Double>emptyMap(), 1, 1, 1,
				new long[] { 1 }, results, 1, CostFunctions.COST_MODEL, "default").write(folder.getRoot() + "/");
	}

	/** Runs of another dataset are left out; q1's two runs disagree. */
	@Test
	public void namesTheQueryWhoseCountsDiffer() throws Exception {
		write(FragmentationAlgorithm.SINGLE_ATOM, "ds", "q1", 8);
		write(FragmentationAlgorithm.REFORMULATION, "ds", "q1", 7);
		write(FragmentationAlgorithm.REFORMULATION, "ds", "q2", 3);
		// This is under dataset "other", so it must not be counted; otherwise q2 would have counts
		// 3 and 4 and would be reported too.
		write(FragmentationAlgorithm.EXHAUSTIVE, "other", "q2", 4);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The finally block restores the real stream even if main throws, so later output is not
		// swallowed.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ConsistencyCheck.main(new String[] { folder.getRoot() + "/", "ds" });
		} finally {
			System.setOut(stdout);
		}
		String[] lines = out.toString("UTF-8").split("\n");
		assertEquals("The following queries present differences in the number of results among distinct executions: [q1]",
				lines[0]);
		assertEquals("Query name|q1|q2", lines[1]);
		// q1 has counts 8 and 7, and the row may show either one, so the pattern accepts both.
		assertEquals(true, lines[2].matches("Number of results\\|[78]\\|3"));
	}
}
