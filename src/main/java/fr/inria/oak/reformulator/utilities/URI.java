package fr.inria.oak.reformulator.utilities;

import com.hp.hpl.jena.vocabulary.RDF;

/**
 * A utility class for often used URIs (Uniform Resource Identifier).
 * 
 *
 */
public class URI {
	/**
	 * Full RDF type URI taken from the Jena vocabulary, unlike the abbreviated form in QuickURI.
	 */
	public static final String RDF_TYPE = RDF.type.toString();
}
