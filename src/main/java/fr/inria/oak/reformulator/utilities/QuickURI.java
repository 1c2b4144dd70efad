package fr.inria.oak.reformulator.utilities;

/**
 * Neat construction of strings corresponding to common URI.
 *
 * The idea is to simplify the construction and use of URI as much as possible.
 *
 *
 */
public class QuickURI {

    // common concepts

    /**
     * This uri abbreviates the ubiquitous thing that can be called:
     *
     *  - 'is a'
     *  - 'is an instance of the set of'
     *  - 'is of type'
     *
     * Example: the triple :X rdf:type :Y states that :X is of type :Y.
     */
    public static final String RDF_TYPE = "rdf:type";
}
