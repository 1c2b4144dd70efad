package fr.inria.oak.sqlt;

/**
 * Translates conjunctive queries (provided as Java objects) into
 * an SQL query for Postgres.
 */
public class PostgresqlTranslator extends SQLTranslator {
}
