/*
 * PostgreSQL dialect for creating and dropping the dictionary and encoded triples tables; the
 * shared SQL in DatabaseHandler fills and indexes them.
 */
package fr.inria.oak.rdfencoder;

import java.sql.Connection;
import java.sql.SQLException;

public class PostgresDatabaseHandler extends DatabaseHandler {

	public PostgresDatabaseHandler(Connection conn, String triplesTableName, String encodedTriplesTableName, String dictionaryTableName) {
		super(conn, triplesTableName, encodedTriplesTableName, dictionaryTableName);
	}

	@Override
	public void createDictionaryTable() throws SQLException {
		// SERIAL generates key on insert, which populateDictionaryTable relies on by inserting
		// only value. TEXT puts no length cap on stored terms.
		String sql =
			new StringBuilder()
			.append("CREATE TABLE " + dictionaryTableName + "(")
			.append("key SERIAL PRIMARY KEY,")
			.append("value TEXT NOT NULL)")
			.toString();
		executeUpdate(sql);
	}

	@Override
	public void createEncodedTriplesTable() throws SQLException {
		String sql =
			new StringBuilder()
			.append("CREATE TABLE " + encodedTriplesTableName + "(")
			.append("s INT NOT NULL,")
			.append("p INT NOT NULL,")
			.append("o INT NOT NULL)")
			// Important: PRIMARY KEY(s, p, o) not included
			.toString();
		executeUpdate(sql);
	}

	@Override
	protected void dropTable(String name) throws SQLException {
		// IF EXISTS lets the drop run even when the table was never created.
		String sql = new StringBuilder().append("DROP TABLE IF EXISTS " + name).toString();
		executeUpdate(sql);
	}
}
