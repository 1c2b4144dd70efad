package fr.inria.oak.fqe;

import static org.junit.Assert.assertEquals;

import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.rdfencoder.ExampleDatabase;
import fr.inria.oak.reformulator.reasoning.Schema;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs PostgreSQL on 127.0.0.1:5432 (user postgres, no password); uses its own database.
 */
public class QueryExecutorTest {

	/**
	 * The database is dropped after each test, so every test builds its own copy through
	 * createDatabase.
	 */
	private static final String DATABASE = "rdftest_fqe";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void dropDatabase() throws Exception {
		ExampleDatabase.drop(DATABASE);
	}

	/**
	 * The example database with the dictionary, schema constants and statistics, as the pipeline
	 * builds it; the settings of examples/fqe.properties pointed at it and at outputDirectory.
	 */
	static Properties createDatabase(File outputDirectory) throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader("examples/fqe.properties")) {
			props.load(reader);
		}
		// Loaded after the file so that the database settings of the fixture override those of
		// examples/fqe.properties.
		props.putAll(ExampleDatabase.createEncoded(DATABASE));
		// The schema is encoded into the dictionary that createEncoded has just built, so this
		// must come after it.
		new fr.inria.oak.rdfsencoder.RDFSEncoder(new fr.inria.oak.rdfsencoder.Config(props))
				.start(new Schema(new FileReader("examples/schema.rdf")));
		// Trailing separator needed: run appends the output file name to this directory with
		// nothing in between.
		props.setProperty("output.directory", outputDirectory.getPath() + File.separator);
		return props;
	}

	private static QueryExecution run(Properties props, FragmentationAlgorithm algorithm) throws Exception {
		return run(props, algorithm, "advisors_teaching");
	}

	/**
	 * Reads back the file the executor wrote, named from the same settings, algorithm and query.
	 */
	private static QueryExecution run(Properties props, FragmentationAlgorithm algorithm, String query)
			throws Exception {
		Config config = new Config(props);
		new QueryExecutor(config, query, algorithm).start();
		return QueryExecution.readExecution(new File(config.getOutputDirectory()
				+ QueryExecution.getOutputFileName(algorithm, config.getDatasetName(), config.getDatabaseEngine(),
						query, config.getQuerySyntax(),
						config.getFragmentationAlgorithmCostFunctionName(),
						config.getFragmentationAlgorithmCostModelConstantsName())));
	}

	/**
	 * advisors_teaching has 8 answers (every course is a Course by the range of teaches). After the
	 * teaches triples are deleted, EXHAUSTIVE, reaching the single-atom fragmentation again, copies
	 * the SINGLE_ATOM run instead of running its SQL; REFORMULATION runs its own and finds none.
	 */
	@Test
	public void writesRunsAndReusesOneWithTheSameFragmentation() throws Exception {
		Properties props = createDatabase(folder.getRoot());
		QueryExecution singleAtom = run(props, FragmentationAlgorithm.SINGLE_ATOM);
		assertEquals(Integer.valueOf(8), singleAtom.numberOfResults);
		assertEquals(3, singleAtom.fragmentation.fragments.size());
		assertEquals(true, singleAtom.sql.startsWith("WITH "));

		// Removes every triple whose property is teaches; the dictionary entry itself stays.
		try (Connection conn = ExampleDatabase.connect(DATABASE);
				PreparedStatement stmt = conn.prepareStatement(
						"DELETE FROM encoded_triples WHERE p = (SELECT key FROM dictionary WHERE value = ?)")) {
			stmt.setString(1, "http://example.org/teaches");
			stmt.executeUpdate();
		}
		QueryExecution exhaustive = run(props, FragmentationAlgorithm.EXHAUSTIVE);
		// The same fragmentation, SQL and time, and still 8 results on data that now has none,
		// show the earlier run was copied, not executed.
		assertEquals(singleAtom.fragmentation, exhaustive.fragmentation);
		assertEquals(Integer.valueOf(8), exhaustive.numberOfResults);
		assertEquals(singleAtom.sql, exhaustive.sql);
		assertEquals(singleAtom.getQueryExecutionAverageTimeInMilliseconds(),
				exhaustive.getQueryExecutionAverageTimeInMilliseconds(), 0);

		// REFORMULATION does execute, so it sees the deletion.
		assertEquals(Integer.valueOf(0), run(props, FragmentationAlgorithm.REFORMULATION).numberOfResults);
	}

	/**
	 * The name and type atoms share no variable: the single-atom fragments are joined with no
	 * condition, each of the 7 names with each of the 4 courses, as the single fragment finds.
	 */
	@Test
	public void joinsFragmentsSharingNoVariable() throws Exception {
		Properties props = createDatabase(folder.getRoot());
		File queries = folder.newFile("disjoint.queries");
		// The two atoms share no variable, so their fragments join without a condition.
		Files.write(queries.toPath(), ("names_and_courses := <$X, $N, $C> :- triple($X, <http://example.org/name>, $N), "
				+ "triple($C, <http://www.w3.org/1999/02/22-rdf-syntax-ns#type>, <http://example.org/Course>);")
				.getBytes(StandardCharsets.UTF_8));
		// Only this run's settings point at the query file written above.
		props.setProperty("input.queries", queries.getPath());
		// 28 = 7 names × 4 courses, the cross product.
		assertEquals(Integer.valueOf(28), run(props, FragmentationAlgorithm.SINGLE_ATOM, "names_and_courses").numberOfResults);
		assertEquals(Integer.valueOf(28), run(props, FragmentationAlgorithm.REFORMULATION, "names_and_courses").numberOfResults);
	}
}
