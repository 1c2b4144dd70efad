/*
 * Writes ten runs of q1, one for each of the five search algorithms under each cost function, plus
 * a q2 run built without a fragmentation. It then runs ChartsGenerator on the folder for dataset
 * "ds" and checks the summary CSV, the fragmentation CSV, and the cost-functions gnuplot script
 * with its data file.
 */
package fr.inria.oak.optrefdraft;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.fqe.QueryExecution;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.qf.CostFunctions;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.IntFragment;
import fr.inria.oak.qf.IntFragmentation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartsGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Five algorithms under both cost functions make the ten bars of the cost functions chart; a run
	 * of a query with unknown constants has no fragmentation.
	 */
	@Test
	public void writesCsvDataAndGnuplotFiles() throws Exception {
		String dir = folder.getRoot() + "/";
		FragmentationAlgorithm[] algorithms = { FragmentationAlgorithm.EXHAUSTIVE, FragmentationAlgorithm.GREEDY,
				FragmentationAlgorithm.GREEDY_WITH_CHECK, FragmentationAlgorithm.SHARP_GREEDY,
				FragmentationAlgorithm.SHARP_GREEDY_WITH_CHECK };
		for (FragmentationAlgorithm algorithm : algorithms) {
			for (CostFunctions costFunction : CostFunctions.values()) {
				new QueryExecution(algorithm, DatabaseEngine.POSTGRESQL, SqlSyntax.CTE_JOINED_REFORMULATIONS, "ds", "q1",
						"SELECT 1", new IntFragmentation(new IntFragment(0), new IntFragment(1)), 5,
						Collections.singletonMap(1L, 2.0), 3, 1, 1, new long[] { 10, 20 }, 4, 2, costFunction, "default")
						.write(dir);
			}
		}
		// This shorter constructor gives q2 no fragmentation and no result figures; its row must
		// still appear, with empty cells.
		new QueryExecution(FragmentationAlgorithm.EXHAUSTIVE, DatabaseEngine.POSTGRESQL,
				SqlSyntax.CTE_JOINED_REFORMULATIONS, "ds", "q2", new long[] { 0, 0 }, CostFunctions.COST_MODEL, "default")
				.write(dir);

		ChartsGenerator.main(new String[] { dir, "ds", "false" });

		List<String> summary = Files.readAllLines(new File(dir + "ds_querySummary.csv").toPath(), StandardCharsets.UTF_8);
		// Eleven runs were written, ten for q1 and one for q2, so the file holds one line beyond
		// them.
		assertEquals(12, summary.size());
		List<String> fragmentations = Files.readAllLines(new File(dir + "ds_queryFragmentations.csv").toPath(),
				StandardCharsets.UTF_8);
		// Row 1 is q1 with one tab-separated column per algorithm, five in all, each showing the
		// fragmentation {0},{1}.
		assertEquals("q1\t[[0], [1]]\t[[0], [1]]\t[[0], [1]]\t[[0], [1]]\t[[0], [1]]", fragmentations.get(1));
		// q2 keeps its five columns, but each one is empty.
		assertEquals("q2\t\t\t\t\t", fragmentations.get(2));
		String script = new String(Files.readAllBytes(new File(dir + "ds_postgresqlCostFunctionsQueryingTime.gnu").toPath()),
				StandardCharsets.UTF_8);
		// Splitting on " lt rgb " gives one more piece than there are matches, so subtracting 1
		// counts the bar styles: five algorithms times two cost functions, ten.
		assertEquals(10, script.split(" lt rgb ").length - 1);
		List<String> data = Files.readAllLines(new File(dir + "ds_postgresqlCostFunctionsQueryingTime.data").toPath(),
				StandardCharsets.UTF_8);
		// Each of the ten values, 15.0, is the mean of the two values 10 and 20 passed to every q1
		// run, (10 + 20) / 2.
		assertEquals("q1,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0", data.get(data.size() - 2));
	}
}
