package fr.inria.oak.qf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beust.jcommander.ParameterException;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;

import fr.inria.oak.db.DatabaseEngine;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database with the
 * example data. The query of src/test/resources/qf.queries joins takesCourse(X, C), type(C, Course),
 * advisor(X, P) and type(P, Professor) (atoms 0 to 3); the two type atoms have many
 * reformulations each.
 */
public class QueryFragmenterTest {

	private static final String DATABASE = "rdftest_qf";

	/**
	 * One folder shared by all tests; writeProperties and newFolder create fresh names in it, so
	 * files do not collide.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built once for the class; the tests only read it.
	 */
	@BeforeClass
	public static void createDatabase() throws Exception {
		createDatabase(DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * The example database as the pipeline builds it (dictionary, schema constants, statistics).
	 */
	public static void createDatabase(String name) throws Exception {
		// Schema encoding must follow createEncoded, which builds the dictionary it writes into.
		Properties props = ExampleDatabase.createEncoded(name);
		new fr.inria.oak.rdfsencoder.RDFSEncoder(new fr.inria.oak.rdfsencoder.Config(props))
				.start(new Schema(new FileReader("examples/schema.rdf")));
	}

	/**
	 * The settings of examples/qf.properties for the given database, the test queries and an output
	 * directory of the temporary folder; with COST_MODEL, constants that make every cost a sum of
	 * estimated cardinalities. Written to a file of the temporary folder, whose name is returned.
	 */
	public static String writeProperties(TemporaryFolder folder, String database, String costFunction,
			String... keysAndValues) throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader("examples/qf.properties")) {
			props.load(reader);
		}
		props.setProperty("database.name", database);
		props.setProperty("input.queries", "src/test/resources/qf.queries");
		props.setProperty("output.directory", folder.getRoot().getPath() + File.separator);
		props.setProperty("fragmentation_algorithm.cost_function", costFunction);
		// These constants are what the class comment means by costs that are sums of estimated
		// cardinalities.
		props.setProperty("fragmentation_algorithm.constants_name", "sums");
		props.setProperty("fragmentation_algorithm.io_constant", "0");
		props.setProperty("fragmentation_algorithm.cpu_constant", "1");
		props.setProperty("fragmentation_algorithm.materialization_constant", "1");
		props.setProperty("fragmentation_algorithm.index1_constant", "0");
		props.setProperty("fragmentation_algorithm.index2_constant", "1");
		props.setProperty("fragmentation_algorithm.pipeline_larger_subquery", "false");
		// keysAndValues must alternate key and value; an odd length fails at i + 1. These pairs
		// override the settings above.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		// A new file each call, so several property sets can coexist in the shared folder.
		File file = folder.newFile();
		try (Writer writer = new FileWriter(file)) {
			props.store(writer, null);
		}
		return file.getPath();
	}

	/**
	 * Runs the program and reads the .out it writes.
	 */
	public static FragmentationExecution run(String propertiesFile, FragmentationAlgorithm algorithm, String query)
			throws Exception {
		QueryFragmenter.main(new String[] { "-pf", propertiesFile, "-a", algorithm.toString(), "-q", query });
		// The file is read again only to compute the output path the program wrote to.
		Properties props = new Properties();
		try (FileReader reader = new FileReader(propertiesFile)) {
			props.load(reader);
		}
		Config config = new Config(props);
		File out = new File(config.getOutputDirectory() + FragmentationExecution.getOutputFileName(algorithm,
				config.getDatasetName(), config.getDatabaseEngine(), query,
				config.getFragmentationAlgorithmCostFunctionName(),
				config.getFragmentationAlgorithmCostModelConstantsName()));
		return new Gson().fromJson(Files.toString(out, Charsets.UTF_8), FragmentationExecution.class);
	}

	/**
	 * Each array lists the atom indices of one fragment.
	 */
	private static IntFragmentation fragmentation(int[]... fragments) {
		IntFragmentation fragmentation = new IntFragmentation();
		for (int[] fragment : fragments) {
			fragmentation.add(new IntFragment(fragment));
		}
		return fragmentation;
	}

	/**
	 * Of the 13 fragmentations reachable from the single-atom one, the cheapest joins takesCourse
	 * with advisor and leaves each type atom alone, so its reformulations are not multiplied by the
	 * others': the four searches find it (EXHAUSTIVE after visiting all 13), while REFORMULATION and
	 * SINGLE_ATOM return their fixed fragmentations.
	 */
	@Test
	public void eachAlgorithmWritesItsChoice() throws Exception {
		String properties = writeProperties(folder, DATABASE, "COST_MODEL");
		FragmentationExecution reformulation = run(properties, FragmentationAlgorithm.REFORMULATION, "qf_courses");
		assertEquals(fragmentation(new int[] { 0, 1, 2, 3 }), reformulation.fragmentation);
		// The estimations of single queries (here of the reformulations' atoms and joins) are
		// cached, and the cache use is counted.
		assertTrue(reformulation.cardinalityEstimatorCardinalitiesCacheHits > 0);
		assertEquals(fragmentation(new int[] { 0 }, new int[] { 1 }, new int[] { 2 }, new int[] { 3 }),
				run(properties, FragmentationAlgorithm.SINGLE_ATOM, "qf_courses").fragmentation);

		// takesCourse (atom 0) joined with advisor (atom 2); the type atoms 1 and 3 stay alone.
		IntFragmentation cheapest = fragmentation(new int[] { 1 }, new int[] { 0, 2 }, new int[] { 3 });
		List<FragmentationExecution> searches = new ArrayList<FragmentationExecution>();
		for (FragmentationAlgorithm algorithm : new FragmentationAlgorithm[] { FragmentationAlgorithm.GREEDY,
				FragmentationAlgorithm.GREEDY_WITH_CHECK, FragmentationAlgorithm.SHARP_GREEDY,
				FragmentationAlgorithm.SHARP_GREEDY_WITH_CHECK, FragmentationAlgorithm.EXHAUSTIVE }) {
			FragmentationExecution execution = run(properties, algorithm, "qf_courses");
			// The algorithm name is the failure message, identifying which search differed.
			assertEquals(algorithm.toString(), cheapest, execution.fragmentation);
			searches.add(execution);
		}
		// EXHAUSTIVE is the last algorithm in the array above.
		FragmentationExecution exhaustive = searches.get(searches.size() - 1);
		assertEquals(13, exhaustive.fragmentationAnalysedFragmentations);
		// The progression goes from the single-atom cost down to the cheapest one.
		List<Double> costs = new ArrayList<Double>(exhaustive.fragmentationProgression.values());
		// The first progression entry is the single-atom cost and the last is the chosen one.
		assertTrue(costs.get(costs.size() - 1) < costs.get(0));
	}

	/**
	 * With the POSTGRESQL cost function the costs are those of EXPLAIN: the search starts from the
	 * single-atom fragmentation and ends with a fragmentation covering the four atoms.
	 */
	@Test
	public void costsWithPostgresqlExplain() throws Exception {
		FragmentationExecution execution = run(writeProperties(folder, DATABASE, "POSTGRESQL"),
				FragmentationAlgorithm.GREEDY, "qf_courses_pg");
		assertEquals(CostFunctions.POSTGRESQL, execution.costFunction);
		// Only coverage of atoms 0 to 3 is checked, not which fragmentation EXPLAIN's costs lead
		// to.
		IntFragment covered = new IntFragment();
		for (IntFragment fragment : execution.fragmentation.fragments) {
			covered.elements.addAll(fragment.elements);
		}
		assertEquals(new IntFragment(0, 1, 2, 3), covered);
		// The first progression cost must be positive, as it comes from EXPLAIN, not from the
		// sums.
		assertTrue(execution.fragmentationProgression.values().iterator().next() > 0);
	}

	/**
	 * An execution written to its .out file is read back from it.
	 */
	@Test
	public void readsTheExecutionItWrote() throws Exception {
		FragmentationExecution execution = new FragmentationExecution(FragmentationAlgorithm.GREEDY,
				DatabaseEngine.POSTGRESQL, "rdfexample", "qf_courses", fragmentation(new int[] { 1 }, new int[] { 0, 2 }),
				5, new HashMap<Long, Double>(), 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, CostFunctions.COST_MODEL, "sums");
		File directory = folder.newFolder();
		execution.write(directory.getPath() + File.separator);
		File out = new File(directory, execution.getOutputFileName());
		assertEquals(execution.fragmentation, FragmentationExecution.readExecution(out).fragmentation);
	}

	@Test
	public void refusesAnUnknownAlgorithm() {
		new ExistentAlgorithmValidator().validate("-a", "EXHAUSTIVE");
		try {
			// Names are matched exactly, so the lower-case form is refused and the message names
			// the rejected value.
			new ExistentAlgorithmValidator().validate("-a", "greedy");
			fail();
		} catch (ParameterException e) {
			assertTrue(e.getMessage().contains("greedy"));
		}
	}
}
