package fr.inria.oak.qf.dbexporter;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.qf.FragmentationExecution;
import fr.inria.oak.qf.QueryFragmenterTest;
import fr.inria.oak.rdfencoder.ExampleDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database with the
 * example data.
 */
public class QueryFragmenterDbExporterTest {

	private static final String DATABASE = "rdftest_qfexport";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() throws Exception {
		QueryFragmenterTest.createDatabase(DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * The exported dictionary and summary let the QueryFragmenter run with no database (the
	 * properties name one that does not exist) and reach the fragmentation and cost that it reaches
	 * on the database.
	 */
	@Test
	public void exportedFilesGiveTheSameFragmentationWithoutTheDatabase() throws Exception {
		String properties = QueryFragmenterTest.writeProperties(folder, DATABASE, "COST_MODEL");
		File dictionary = new File(folder.getRoot(), "qf_courses.dictionary");
		File summary = new File(folder.getRoot(), "qf_courses.summary");
		// Exports the dictionary and summary that the run without a database reads in place of
		// tables.
		QueryFragmenterDbExporter.main(new String[] { "-pf", properties, "-q", "qf_courses_files",
				"-do", dictionary.getPath(), "-so", summary.getPath() });

		// Different query names give the two runs separate output files.
		FragmentationExecution fromDatabase = QueryFragmenterTest.run(properties,
				FragmentationAlgorithm.EXHAUSTIVE, "qf_courses_db");
		FragmentationExecution fromFiles = QueryFragmenterTest.run(
				QueryFragmenterTest.writeProperties(folder, DATABASE + "_absent", "COST_MODEL",
						"dictionary.serialized_file", dictionary.getPath(),
						"summary.serialized_file", summary.getPath()),
				FragmentationAlgorithm.EXHAUSTIVE, "qf_courses_files");
		assertEquals(fromDatabase.fragmentation, fromFiles.fragmentation);
		assertEquals(last(fromDatabase), last(fromFiles), 1e-9);
	}

	/**
	 * The final cost of the progression; an empty progression would fail here.
	 */
	private static double last(FragmentationExecution execution) {
		List<Double> costs = new ArrayList<Double>(execution.fragmentationProgression.values());
		return costs.get(costs.size() - 1);
	}
}
