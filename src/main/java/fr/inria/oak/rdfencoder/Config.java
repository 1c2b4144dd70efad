/*
 * Reads the RDF encoder's table names and its drop-output flag from properties, falling back to
 * defaults, on top of the connection settings the base class reads.
 */
package fr.inria.oak.rdfencoder;

import fr.inria.oak.utils.Props;

import java.util.Properties;

public class Config extends fr.inria.oak.utils.Config {
	private final String triplesTableName;
	private final String encodedTriplesTableName;
	private final String dictionaryTableName;
	private final boolean dropOutputTablesFlag;

	public Config(Properties props) {
		this(new Props(props));
	}

	public Config(Props props) {
		super(props);
		this.triplesTableName = 
			props.getString("database.triples_table_name", "triples");
		// This default matches the exporter's encoded triples table name, so both programs meet on
		// the same table unless configured otherwise.
		this.encodedTriplesTableName = 
			props.getString("database.encoded_triples_table_name", "encoded_triples");
		this.dictionaryTableName = 
			props.getString("database.dictionary_table_name", "dictionary");
		// Defaults to false when the property is absent.
		this.dropOutputTablesFlag = 
			props.getBoolean("database.drop_output_tables_flag", false);
	}

	public String getTriplesTableName() {
		return triplesTableName;
	}

	public String getEncodedTriplesTableName() {
		return encodedTriplesTableName;
	}

	public String getDictionaryTableName() {
		return dictionaryTableName;
	}

	public boolean getDropOutputTablesFlag() {
		return dropOutputTablesFlag;
	}

}
