package fr.inria.oak.rdfsencoder;

import com.beust.jcommander.Parameter;

import fr.inria.oak.utils.ExistentFileValidator;

/**
 * Program parameters.
 */
public class Parameters extends fr.inria.oak.utils.Parameters {

    /**
     * The parser rejects a missing schema option, and the validator rejects a path to a file that
     * does not exist, so a run never starts without a schema file.
     */
    @Parameter(names = {"-s", "-schema"},
               required = true,
               validateWith = ExistentFileValidator.class,
               description = "The file with RDF Schema")
    private String rdfsFile;

    /**
     * Gets the RDF Schema file name.
     *
     * @return the RDF Schema file name
     */
    public String getRdfsFile() { return rdfsFile; }

    /**
     * Sets the RDF Schema file name.
     *
     * @param rdfsFile the RDF Schema file name
     */
    public void setRdfsFile(String rdfsFile) { this.rdfsFile = rdfsFile; }
}
