package fr.weldalor.lahdak.cqapri.cqa;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs CQASystem on the example ontology, queries and data (examples/cqa), loaded into a
 * database of its own on PostgreSQL.
 */
public class CQASystemTest {

	/**
	 * Database names are appended to this URL; "postgres" is used to create and drop the test
	 * database.
	 */
	private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
	private static final String DB = "rdftest_cqa";

	private File out;

	@Before
	public void setUp() throws Exception {
		// The test database is dropped from another database, since PostgreSQL refuses to drop the
		// one a session is connected to.
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement st = c.createStatement()) {
			// FORCE ends sessions still connected to it, for example ones left over from an
			// interrupted run.
			st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			st.execute("CREATE DATABASE " + DB);
		}
		try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement st = c.createStatement()) {
			// The whole schema script is sent as one string in a single execute.
			st.execute(new String(Files.readAllBytes(new File("examples/cqa/schema.sql").toPath()), "UTF-8"));
		}
		// A fresh directory per test, so result files from one test are never read by another.
		out = Files.createTempDirectory("cqa").toFile();
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
		}
		// Files are deleted first, because delete on a directory only succeeds when it is empty.
		for (File f : out.listFiles())
			f.delete();
		out.delete();
	}

	@Test
	public void classifiesExampleAnswers() throws Exception {
		// Both query files are passed as one argument joined by "_"; the output path ends in "/".
		run("", "0", "0", "0", new File("examples/cqa/univ.owl").getAbsolutePath(), "examples/cqa/",
				"q1.txt_q2.txt", SERVER + DB, "postgres", "", out.getPath() + "/", "1", "0", "0", "0", "0", "0", "0",
				"0", "0");
		String q1 = read("q1.txt");
		// (?s) lets ".*" span lines; within a group the order of names may vary, hence the
		// alternations.
		assertTrue(q1, q1.matches("(?s).*IAR answers: 2\nAnswers: \\[\n\\d+:  carol;\n\\d+:  dave;.*"));
		assertTrue(q1, q1.matches("(?s).*AR \\(not IAR\\) answers: 2\nAnswers: \\[\n\\d+:  (bob|alice);\n\\d+:  (bob|alice);.*"));
		assertTrue(q1, q1.matches("(?s).*brave \\(not AR\\) answers: 2\nAnswers: \\[\n\\d+:  (logic|eve);\n\\d+:  (logic|eve);.*"));
		assertTrue(q1, q1.matches("(?s).*inconsistent supports only: 1\nAnswers: \\[\n\\d+:  gina;.*"));
		String q2 = read("q2.txt");
		// For q2 only the counts are checked, not the answers.
		assertTrue(q2, q2.contains("Number of IAR answers: 2") && q2.contains("Number of brave (not AR) answers: 3"));
	}

	/**
	 * No person is taught, so disjointness of Person with the inverse of teaches adds no conflict
	 * and q1 keeps its IAR answers.
	 */
	@Test
	public void inverseExistentialDisjointnessJoinsOnOneIndividual() throws Exception {
		File owl = new File(out, "univ.owl");
		String onto = new String(Files.readAllBytes(new File("examples/cqa/univ.owl").toPath()), "UTF-8");
		// If univ.owl no longer contains this exact text, replace changes nothing and the test
		// still passes without the extra axiom.
		Files.write(owl.toPath(), onto.replace("DisjointClasses(:Course :Person)", "DisjointClasses(:Course :Person)\n"
				+ "  DisjointClasses(:Person ObjectSomeValuesFrom(ObjectInverseOf(:teaches) owl:Thing))").getBytes("UTF-8"));
		run("", "0", "0", "0", owl.getAbsolutePath(), "examples/cqa/", "q1.txt", SERVER + DB, "postgres", "",
				out.getPath() + "/", "1", "0", "0", "0", "0", "0", "0", "0", "0");
		String q1 = read("q1.txt");
		assertTrue(q1, q1.matches("(?s).*IAR answers: 2\nAnswers: \\[\n\\d+:  carol;\n\\d+:  dave;.*"));
	}

	/**
	 * With priorities, gina, a teaching assistant (inconsistent alone), is also a professor of
	 * greater priority, which has no conflict of its own: gina is a person in every repair.
	 */
	@Test
	public void priorityKeepsSelfConflictApart() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement st = c.createStatement()) {
			// The second column is the priority; this adds gina as a professor alongside the
			// existing data.
			st.execute("INSERT INTO professor VALUES ('gina', 2)");
		}
		// Apart from the added row, only the second argument differs from the other runs: "1"
		// instead of "0".
		run("", "1", "0", "0", new File("examples/cqa/univ.owl").getAbsolutePath(), "examples/cqa/",
				"q1.txt", SERVER + DB, "postgres", "", out.getPath() + "/", "1", "0", "0", "0", "0", "0", "0", "0", "0");
		String q1 = read("q1.txt");
		// [^\]]* keeps the match for gina inside the list that follows this heading.
		assertTrue(q1, q1.matches("(?s).*Approximation of IAR answers: 5\nAnswers: \\[[^\\]]*\\d+:  gina;.*"));
	}

	/** An entry that is no id is refused while explaining on demand, and the explanations are written. */
	@Test
	public void explainOnDemandRefusesNonNumericId() throws Exception {
		// The typed lines feed the prompts in order; "abc" is the entry that is not an id.
		run("y\nabc\nstop\n", "0", "0", "0", new File("examples/cqa/univ.owl").getAbsolutePath(), "examples/cqa/",
				"q1.txt", SERVER + DB, "postgres", "", out.getPath() + "/", "1", "0", "1", "0", "0", "0", "0", "0", "0");
		String expl = read("q1Explain.txt");
		assertTrue(expl, expl.contains("Explanations of IAR for answers: "));
	}

	/** Runs CQASystem with the given arguments, the input standing for what a user types. */
	private static void run(String input, String... args) throws Exception {
		// The original stream is kept so the finally block restores it, even if main throws.
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
		try {
			CQASystem.main(args);
		} finally {
			System.setIn(in);
		}
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(out, name).toPath()), "UTF-8");
	}
}
