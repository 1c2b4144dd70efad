package fr.inria.oak.sqlt;

/**
 * Translates conjunctive queries (provided as Java objects) into
 * an SQL query for MySQL.
 */
public class MySQLTranslator extends SQLTranslator {
}
