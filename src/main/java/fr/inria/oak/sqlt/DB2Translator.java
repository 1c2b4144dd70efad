package fr.inria.oak.sqlt;

/**
 * SQL translator for DB2; uses the default translation.
 */
public class DB2Translator extends SQLTranslator {
}
