/*
 * Checks the rewritings that the engine computes over the university ontology, which is loaded
 * once for all tests. Each test writes a query with the u: prefix and collects the filtered
 * rewritings as strings with the namespace removed. It then compares them with an expected set, or
 * checks only their count.
 */
package edu.raltarix.ivml.qa.algorithm.rapid.dllite;

import static org.junit.Assert.assertEquals;

import edu.raltarix.ivml.common.dl.LoadedOntology;
import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.common.lp.ClauseParser;
import edu.raltarix.ivml.qa.algorithm.Engine;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rewritings under examples/cqa/univ.owl.
 */
public class DLRapidTest {

	/**
	 * Put in place of "u:" before parsing and removed from each printed rewriting, so expected
	 * strings name predicates bare, as in <Person>.
	 */
	private static final String U = "http://example.org/univ#";
	/**
	 * Built and loaded once in load, so every test rewrites against the same imported ontology.
	 */
	private static Engine engine;

	@BeforeClass
	public static void load() throws Exception {
		engine = DLRapid.createFastUnfoldRapid();
		engine.importOntology(LoadedOntology.createFromPath(
				"file:" + new File("examples/cqa/univ.owl").getAbsolutePath(), false), false);
	}

	/**
	 * The TreeSet drops duplicates and sorts the strings, so equality with an expected TreeSet
	 * ignores the order of the rewritings.
	 */
	private static Set<String> rewrite(String query) {
		Set<String> s = new TreeSet<>();
		for (Clause c : engine.computeRewritings(new ClauseParser().parseClause(query.replace("u:", U)))
				.getFilteredRewritings())
			s.add(c.toString().replace(U, ""));
		return s;
	}

	/** Sub-classes, and an existential on the left (domain of attends) through Student. */
	@Test
	public void subClassesAndDomain() {
		// Six rewritings: Person itself, its four sub-classes, and attends(?0,?1), whose second
		// variable occurs nowhere else.
		assertEquals(new TreeSet<>(java.util.Arrays.asList("Q(?0) <- <Person>(?0)", "Q(?0) <- <Professor>(?0)",
				"Q(?0) <- <Student>(?0)", "Q(?0) <- <PhDStudent>(?0)", "Q(?0) <- <TeachingAssistant>(?0)",
				"Q(?0) <- <attends>(?0,?1)")), rewrite("Q(?0)<-<u:Person>(?0)"));
	}

	/** A sub-property, an inverse, and the existential Professor <= EXISTS teaches. */
	@Test
	public void subPropertyInverseAndExistential() {
		assertEquals(new TreeSet<>(java.util.Arrays.asList("Q(?0) <- <teaches>(?0,?1)", "Q(?0) <- <leads>(?0,?1)",
				"Q(?0) <- <taughtBy>(?1,?0)", "Q(?0) <- <Professor>(?0)", "Q(?0) <- <TeachingAssistant>(?0)")),
				rewrite("Q(?0)<-<u:teaches>(?0,?1)"));
		// with ?1 in the head, the existential does not apply
		assertEquals(3, rewrite("Q(?0,?1)<-<u:teaches>(?0,?1), <u:Course>(?1)").size());
	}
}
