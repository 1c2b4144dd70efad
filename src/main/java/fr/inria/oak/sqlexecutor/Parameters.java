/*
 * Adds to the inherited command-line settings one required option naming the file of SQL
 * statements; ExistentFileValidator checks the path, and main reads it through
 * getQueriesInputFile.
 */
package fr.inria.oak.sqlexecutor;

import com.beust.jcommander.Parameter;

import fr.inria.oak.utils.ExistentFileValidator;

public class Parameters extends fr.inria.oak.utils.Parameters {

    /**
     * Either -q or -queries sets this field, and because required is true, JCommander reports an
     * error when neither flag is given.
     */
    @Parameter(names = {"-q", "-queries"}, required = true, validateWith = ExistentFileValidator.class, 
            description = "The file with SQL queries")
    private String queriesInputFile;

    /**
     * @return the queriesInputFile
     */
    public String getQueriesInputFile() {
        return queriesInputFile;
    }

    /**
     * @param queriesInputFile the queriesInputFile to set
     */
    public void setQueriesInputFile(String queriesInputFile) {
        this.queriesInputFile = queriesInputFile;
    } 
}
