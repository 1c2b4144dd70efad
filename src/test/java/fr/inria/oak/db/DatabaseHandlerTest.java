/*
 * Checks the number of fields that a SQL query selects.
 */
package fr.inria.oak.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseHandlerTest {

	@Test
	public void countsOnlyTheOuterProjection() {
		String sql = "WITH v AS (SELECT a, b FROM t) "
				+ "SELECT DISTINCT v.a, COALESCE(v.b, 'x, y'), COUNT(*) FROM v GROUP BY v.a, v.b";
		// Three fields: v.a, the COALESCE call and COUNT(*); the CTE's columns and the quoted
		// comma are not counted.
		assertEquals(3, DatabaseHandler.getSqlQueryNumberOfSelectedFields(sql));
		assertEquals(1, DatabaseHandler.getSqlQueryNumberOfSelectedFields("select s from triples"));
	}
}
