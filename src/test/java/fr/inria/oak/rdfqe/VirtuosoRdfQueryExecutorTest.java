package fr.inria.oak.rdfqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Needs the Virtuoso server and data of examples/virtuoso-setup.sh (127.0.0.1:1111).
 */
public class VirtuosoRdfQueryExecutorTest {

	/** The saturated example graph gives the 8 answers that the relational executors find. */
	@Test
	public void runsTheSparqlQueryOnTheServer() throws Exception {
		Config config = new Config(RdfQueryExecutorTest.settings("examples/rdfqe-virtuoso.properties"));
		// Opening a connection first turns a missing server into a failure with a setup hint, not
		// whatever error the executor would raise.
		try (Connection conn = config.getDataSource().getConnection()) {
			// reached
		} catch (SQLException e) {
			fail("No Virtuoso server on 127.0.0.1:1111 (run examples/virtuoso-setup.sh first): " + e.getMessage());
		}
		// The count must match the relational executors on the same data, so a change here means
		// the engines disagree.
		assertEquals(8, RdfQueryExecutorTest.resultsCount(
				new VirtuosoRdfQueryExecutor(config, "advisors_teaching", "SPARQL")));
	}
}
