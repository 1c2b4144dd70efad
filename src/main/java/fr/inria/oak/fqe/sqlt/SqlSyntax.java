package fr.inria.oak.fqe.sqlt;

/**
 * Selects how the joined SQL query is laid out.
 */
public enum SqlSyntax {
    CTE_JOINED_REFORMULATIONS, // CTEs with joins
    JOINED_REFORMULATIONS; // from with joins
}
