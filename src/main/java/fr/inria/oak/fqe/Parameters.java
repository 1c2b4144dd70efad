/*
 * Declares the JCommander command-line options specific to this module on top of the inherited
 * ones. All three options must be present; two are also checked by validator classes when the
 * arguments are parsed.
 */
package fr.inria.oak.fqe;

import com.beust.jcommander.Parameter;

import fr.inria.oak.qf.ExistentAlgorithmValidator;
import fr.inria.oak.qf.FragmentationAlgorithm;
import fr.inria.oak.utils.ExistentFileValidator;

/**
 * Extends the utils.Parameters with the fqe parameters.
 * 
 * 
 */
public class Parameters extends fr.inria.oak.utils.Parameters {
	
	/**
	 * The validator runs only during JCommander parsing; the setter below bypasses it.
	 */
	@Parameter(names = { "-rdfvs_pf", "-rdfvs_properties_file" }, required = true, validateWith = ExistentFileValidator.class, description = "RDFVS project properties file name")
	private String rdfvsPropertiesFileName;
	
	/**
	 * The raw name is stored and converted on each getAlgorithm call.
	 */
	@Parameter(names = { "-a", "-algorithm" }, required = true, validateWith = ExistentAlgorithmValidator.class, description = "Fragmentation algorithm")
	private String algorithm;
	
	@Parameter(names = { "-q", "-query" }, required = true, description = "Query name")
	private String query;
	
	public final String getRdfvsPropertiesFileName() {
		return rdfvsPropertiesFileName;
	}

	public final void setRdfvsPropertiesFileName(String rdfvsPropertiesFileName) {
		this.rdfvsPropertiesFileName = rdfvsPropertiesFileName;
	}
	
	/**
	 * Enum.valueOf needs an exact, case-sensitive constant name and throws
	 * IllegalArgumentException otherwise, for example after setAlgorithm with an unknown value.
	 */
	public final FragmentationAlgorithm getAlgorithm() {
		return FragmentationAlgorithm.valueOf(algorithm);
	}

	public final void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public final String getQueryName() {
		return query;
	}
	
	public final void setQueryName(String query) {
		this.query = query;
	}
}
