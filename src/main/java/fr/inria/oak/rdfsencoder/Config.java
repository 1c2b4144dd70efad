package fr.inria.oak.rdfsencoder;

import fr.inria.oak.utils.Props;

import java.util.Properties;

/**
 * Configuration of RDFSEncoder.
 */
public class Config extends fr.inria.oak.utils.Config {

    private final String dictionaryTableName;
    private final int dictionaryFetchSize;

    /**
     * Instantiates a new configuration used for RDFS encoder.
     *
     * @param props the properties object
     */
    public Config(Properties props) {
        this(new Props(props));
    }

    /**
     * Instantiates a new configuration used for RDFS encoder.
     *
     * @param props the {@link Props} extension of a properties object
     */
    public Config(Props props) {
        super(props);
        // When a property is missing, the dictionary table is called "dictionary".
        dictionaryTableName = props.getString("database.dictionary_table_name", "dictionary");
        // When unset, the fetch size is 1000000 rows.
        dictionaryFetchSize = props.getInt("dictionary.fetch_size", 1000000);
    }
    
    /**
     * Gets the dictionary table name.
     *
     * @return the dictionary table name
     */
    public String getDictionaryTableName() { return dictionaryTableName; }

    /**
     * Gets the dictionary fetch size.
     *
     * @return the dictionary fetch size
     */
    public int getDictionaryFetchSize() { return dictionaryFetchSize; }
}
