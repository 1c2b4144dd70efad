/*
 * Lists the four engines the factories switch on.
 */
package fr.inria.oak.db;

public enum DatabaseEngine {    
    POSTGRESQL,    
    DB2,
    MYSQL,
    VIRTUOSO
}
