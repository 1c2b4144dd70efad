package fr.inria.oak.rdfstatsgen;

import fr.inria.oak.utils.Props;

import java.util.Properties;

/**
 * Configuration of RDFStatsGen.
 */
public class Config extends fr.inria.oak.utils.Config {

    /**
     * Table names are built from these values; each statistics table name is a base name followed
     * by statisticsTableNameSuffix.
     */
    private final String triplesTableName;
    private final String encodedTriplesTableName;
    private final String statisticsTableNameSuffix;
    private final boolean dropOutputTablesFlag;
    private final boolean createStatisticsTablesFlag;
    private final boolean createEncodedStatisticsTablesFlag;
    
    /**
     * Instantiates a new Config object.
     *
     * @param props the properties object
     */
    public Config(Properties props) {
        this(new Props(props));
    }

    /**
     * Instantiates a new Config object.
     *
     * @param props the {@link Props} extension of a 
     *              properties object
     */
    public Config(Props props) {
        super(props);

    	triplesTableName = props.getString("database.triples_table_name", "triples");
    	encodedTriplesTableName = props.getString("database.encoded_triples_table_name", "encoded_triples");
    	// With the default suffix "_stats", a base name of "triples" gives the table name
    	// "triples_stats".
    	statisticsTableNameSuffix = props.getString("database.statistics_table_name_suffix", "_stats");
    	// Dropping is off by default, so existing output tables are kept unless this flag is
    	// turned on.
    	dropOutputTablesFlag = props.getBoolean("database.drop_output_tables_flag", false);
        // By default only the encoded statistics tables are built and the plain ones are skipped.
        createStatisticsTablesFlag = props.getBoolean("statistics.create_plain_tables_flag", false);
        createEncodedStatisticsTablesFlag = props.getBoolean("statistics.create_encoded_tables_flag", true);
    }

    /**
     * Gets the triples table name.
     *
     * @return the triples table name
     */
    public String getTriplesTableName() { return triplesTableName; }
    /**
     * Gets the encoded triples table name.
     *
     * @return the encoded triples table name
     */
    public String getEncodedTriplesTableName() { return encodedTriplesTableName; }
    /**
     * Gets the statistics table name suffix.
     *
     * @return the statistics table name suffix
     */
    public String getStatisticsTableNameSuffix() { return statisticsTableNameSuffix; }
    /**
     * Gets the flag of whether output tables shall be dropped before creating them.
     *
     * @return the flag of whether output tables shall be dropped
     */
    public boolean getDropOutputTablesFlag() { return dropOutputTablesFlag; }
    /**
     * Gets the flag of whether plain statistics tables should be created.
     *
     * @return the flag of whether plain statistics tables should be created
     */
    public boolean getCreateStatisticsTablesFlag() { return createStatisticsTablesFlag; }
    /**
     * Gets the flag of whether encoded statistics tables should be created.
     *
     * @return the flag of whether encoded statistics tables should be created
     */
    public boolean getCreateEncodedStatisticsTablesFlag() { return createEncodedStatisticsTablesFlag; }
}
