/*
 * Command-line options of the query executor, parsed by JCommander on top of the shared options.
 * Query name and executor are required, and the executor text is checked by
 * ExistentExecutorValidator during parsing. The fragmentation arrives as a JSON string and is
 * decoded on each getFragmentation call. The query language defaults to SPARQL.
 */
package fr.inria.oak.rdfqe;

import com.beust.jcommander.Parameter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.qf.IntFragmentation;

import java.lang.reflect.Type;

/**
 * <p>
 * This class encapsulates the command-line parameters.
 * </p>
 *
 */
public class Parameters extends fr.inria.oak.utils.Parameters {

    @Parameter(
        names = { "-q", "-query" },
        required = true,
        description = "Query name")
    private String query;
    public final String getQueryName() { return this.query; }
    public final void setQueryName(String query) { this.query = query; }

    @Parameter(
        names = { "-e", "-executor" },
        required = true,
        validateWith = ExistentExecutorValidator.class,
        description = "Executor")
    private String executor;
    public final Executor getExecutor() { return Executor.valueOf(this.executor); }
    /**
     * Skips the validator, so a bad name set here only fails later, when getExecutor calls
     * valueOf.
     */
    public final void setExecutor(String executor) { this.executor = executor; }

    @Parameter(
        names = { "-f", "-fragmentation" },
        description = "Fragmentation")
    private String fragmentation;

    /**
     * Parses the JSON anew on every call; when -f was not given, the string is null and Gson
     * returns null.
     */
    public final IntFragmentation getFragmentation() {
        Gson gson = new Gson();
        Type type = new TypeToken<IntFragmentation>(){}.getType();
        return gson.fromJson(this.fragmentation, type);
    }

    public final void setFragmentation(String fragmentation) { this.fragmentation = fragmentation; }

    @Parameter(
        names = { "-l", "-language" },
        description = "Query language (used by Virtuoso executor)")
    private String language = "SPARQL";
    public final String getLanguage() { return this.language; }
    public final void setLanguage(String language) { this.language = language; }
}
