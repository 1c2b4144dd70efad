/*
 * Builds and runs the SQL that turns a table of string triples into a dictionary table and an
 * integer-encoded triples table. Subclasses supply the engine-specific statements for creating and
 * dropping tables. The shared methods fill the dictionary from every distinct subject, property
 * and object, join the triples against it three times to store keys, and add indexes. The
 * dictionary must be populated before the encoded table, because the join finds keys only for
 * values already stored. Every statement goes through executeUpdate on one connection held for the
 * handler's lifetime.
 */
package fr.inria.oak.rdfencoder;

import fr.inria.oak.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class DatabaseHandler {
	protected static Logger log = Logger.getLogger(DatabaseHandler.class);
	/**
	 * Owned by the caller: each statement is closed after its update, but the connection is never
	 * closed here.
	 */
	private final Connection conn;

	protected final String triplesTableName;
	protected final String encodedTriplesTableName;
	protected final String dictionaryTableName;

	public DatabaseHandler(Connection conn,
	                       String triplesTableName,
	                       String encodedTriplesTableName,
	                       String dictionaryTableName) {
		this.conn = conn;
		this.triplesTableName = triplesTableName;
		this.encodedTriplesTableName = encodedTriplesTableName;
		this.dictionaryTableName = dictionaryTableName;
	}

	public abstract void createDictionaryTable() throws SQLException;
	public abstract void createEncodedTriplesTable() throws SQLException;
	protected abstract void dropTable(String name) throws SQLException;

	public void dropDictionaryTable() throws SQLException {
		dropTable(dictionaryTableName);
	}

	/**
	 * UNION merges the three column selections and removes duplicates, so a value used both as
	 * subject and as object gets one row and one key. The keys come from the table's own generated
	 * column.
	 */
	public void populateDictionaryTable() throws SQLException {
		String sql =
			new StringBuilder()
			.append("INSERT INTO " + dictionaryTableName + "(value) ")
			.append("SELECT DISTINCT s FROM " + triplesTableName + " UNION ")
			.append("SELECT DISTINCT p FROM " + triplesTableName + " UNION ")
			.append("SELECT DISTINCT o FROM " + triplesTableName)
			.toString();
		executeUpdate(sql);
	}

	/**
	 * Creating this unique index fails if the table holds a value twice. Once it exists, each join
	 * in populateEncodedTriplesTable matches at most one row per value. For 'public.dictionary'
	 * the index is named 'dictionary_i_value' and built on 'public.dictionary(value)'.
	 */
	public void createDictionaryIndexes() throws SQLException {
		String sql =
			new StringBuilder()
			.append("CREATE UNIQUE INDEX " + removeSchemaPrefix(dictionaryTableName) + "_i_value ON ")
			.append(dictionaryTableName + "(value)")
			.toString();
		executeUpdate(sql);
	}

	/**
	 * Keeps only the text after the first dot, so the derived index name is unqualified; 'a.b.c'
	 * becomes 'b.c', and a name without a dot is returned as is.
	 */
	private String removeSchemaPrefix(String name) {
		// Remove '.' if exists (e.g. 'public.dictionary_fir' results in 'dictionary_fir')
		int index = name.indexOf(".");
		if (index != -1) {
			name = name.substring(index+1, name.length());
		}

		return name;
	}

	public void dropEncodedTriplesTable() throws SQLException {
		dropTable(encodedTriplesTableName);
	}

	/**
	 * Each triple becomes three keys by joining its s, p and o with the dictionary. Inner joins
	 * drop any triple whose value has no dictionary row, so the row count equals the source only
	 * when the dictionary covers every value.
	 */
	public void populateEncodedTriplesTable() throws SQLException {
		String sql =
			new StringBuilder()
			.append("INSERT INTO " + encodedTriplesTableName + " ")
			.append("SELECT encoded_subject.key, encoded_property.key, encoded_object.key ")
			.append("FROM " + triplesTableName + " AS triples ")
			.append("INNER JOIN " + dictionaryTableName + " AS encoded_subject ON triples.s = encoded_subject.value ")
			.append("INNER JOIN " + dictionaryTableName + " AS encoded_property ON triples.p = encoded_property.value ")
			.append("INNER JOIN " + dictionaryTableName + " AS encoded_object ON triples.o = encoded_object.value")
			.toString();
		executeUpdate(sql);
	}

	/**
	 * Creates one composite index for each of the six orders of s, p and o, so any column, or any
	 * pair of columns, leads some index. Names are the table name plus the order, for example
	 * 'encoded_triples_i_spo'.
	 */
	public void createEncodedTriplesIndexes() throws SQLException {
		List<String> attrs = new ArrayList<>();
		attrs.add("o");
		attrs.add("p");
		attrs.add("s");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_ops", attrs);

		attrs.clear();
		attrs.add("o");
		attrs.add("s");
		attrs.add("p");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_osp", attrs);

		attrs.clear();
		attrs.add("p");
		attrs.add("o");
		attrs.add("s");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_pos", attrs);

		attrs.clear();
		attrs.add("p");
		attrs.add("s");
		attrs.add("o");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_pso", attrs);

		attrs.clear();
		attrs.add("s");
		attrs.add("o");
		attrs.add("p");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_sop", attrs);

		attrs.clear();
		attrs.add("s");
		attrs.add("p");
		attrs.add("o");
		createIndex(encodedTriplesTableName, encodedTriplesTableName + "_i_spo", attrs);
	}

	/**
	 * Single-column form, which wraps the column in a one-element list.
	 */
	public void createIndex(String tableName, String indexName, String attr) throws SQLException {
		List<String> attrs = new ArrayList<>();
		attrs.add(attr);
		createIndex(tableName, indexName, attrs);
	}

	/**
	 * Builds 'CREATE INDEX name ON table(a,b,c)' by appending each column with a comma and then
	 * cutting off the last character, so the list needs at least one column.
	 */
	protected void createIndex(String tableName, String indexName, List<String> attrs) throws SQLException {
		String sql = 
			new StringBuilder()
				.append("CREATE INDEX ")
				.append(removeSchemaPrefix(indexName) + " ON ")
				.append(tableName + "(")
				.toString();

		for (String attr : attrs) {
			sql = new StringBuilder(sql).append(attr + ",").toString();
		}
		// Drop the trailing comma and close the column list
		sql = new StringBuilder(sql.substring(0, sql.length() - 1))
			.append(")").toString();

		executeUpdate(sql);
	}

	/**
	 * The statement is closed in finally even when execution throws, and the update count is
	 * discarded.
	 */
	protected void executeUpdate(String sql) throws SQLException {
		log.debug("\tQuery: " + sql);
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.executeUpdate();
		} finally {
			DatabaseUtils.tryClose(stmt);
		}
	}
}
