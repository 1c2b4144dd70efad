/*
 * Checked exception from the factory for a syntax that has no matching translator. Its message
 * names the syntax.
 */
package fr.inria.oak.fqe.sqlt;

public final class UnsupportedSqlSyntaxException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedSqlSyntaxException(SqlSyntax sqlSyntax) {
        super("The SQL syntax " + sqlSyntax.toString() + " is not supported.");
    }
}
