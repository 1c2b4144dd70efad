/*
 * MySQL dialect for creating and dropping the encoder's tables; population and indexing are
 * inherited from DatabaseHandler.
 */
package fr.inria.oak.rdfencoder;

import java.sql.Connection;
import java.sql.SQLException;

public class MySQLDatabaseHandler extends DatabaseHandler {
	
	public MySQLDatabaseHandler(Connection conn, String triplesTableName, String encodedTriplesTableName, String dictionaryTableName) {
		super(conn, triplesTableName, encodedTriplesTableName, dictionaryTableName);
	}
	
	@Override
	public void createDictionaryTable() throws SQLException {		
		// The key column is backquoted because KEY is reserved in MySQL, and AUTO_INCREMENT lets
		// populateDictionaryTable insert only value. The latin1_general_cs collation compares
		// case-sensitively, so values that differ only in case stay distinct under the unique
		// value index.
		String sql = 
			new StringBuilder()
				.append("CREATE TABLE " + dictionaryTableName + "(")
				.append("`key` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,")
				.append("value VARCHAR(740) CHARACTER SET latin1 COLLATE latin1_general_cs NOT NULL)")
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
		// IF EXISTS turns dropping an absent table into a no-op instead of an error.
		String sql = new StringBuilder().append("DROP TABLE IF EXISTS " + name).toString();
		executeUpdate(sql);
	}
}
