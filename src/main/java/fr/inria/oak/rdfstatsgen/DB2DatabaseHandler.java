/*
 * Creates statistics tables in DB2 syntax and drops tables without failing when the drop fails.
 * Six count tables are created: one per triple position (s, p, o) and one per pair (sp, po, so).
 * Each table holds the position values and a non-null integer cnt. The table names are inherited
 * fields, so this class supplies only the column types and the drop behaviour.
 */
package fr.inria.oak.rdfstatsgen;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Suport for DB2 specific variations of SQL DDL 
 * and DMT statements.
 */
public class DB2DatabaseHandler extends DatabaseHandler {

    public DB2DatabaseHandler(Connection conn,
                                String triplesTableName,
                                String encodedTriplesTableName,
                                String statisticsTableNameSuffix) {

        super(conn, triplesTableName, encodedTriplesTableName, statisticsTableNameSuffix);
    }

    /**
     * Tables are created one statement at a time in a fixed order. If one CREATE throws, the
     * tables made before it remain and the later ones are not attempted.
     */
    @Override
    public void createStatisticsTables() throws SQLException {

        // Every term column is VARCHAR(740) NOT NULL, and the pair tables repeat the same type for
        // both columns.
        String sql = "CREATE TABLE " + sStatisticsTableName + "(" +
                        "s VARCHAR(740) NOT NULL," +
                        "cnt INT NOT NULL)";
        executeUpdate(sql);

        sql = "CREATE TABLE " + pStatisticsTableName + "(" +
                "p VARCHAR(740) NOT NULL," +
                "cnt INT NOT NULL)";
        executeUpdate(sql);

        sql = "CREATE TABLE " + oStatisticsTableName + "(" +
                "o VARCHAR(740) NOT NULL," +
                "cnt INT NOT NULL)";
        executeUpdate(sql);

        sql = "CREATE TABLE " + spStatisticsTableName + "(" +
                "s VARCHAR(740) NOT NULL," +
                "p VARCHAR(740) NOT NULL," +
                "cnt INT NOT NULL)";
        executeUpdate(sql);

        sql = "CREATE TABLE " + poStatisticsTableName + "(" +
                "p VARCHAR(740) NOT NULL," +
                "o VARCHAR(740) NOT NULL," +
                "cnt INT NOT NULL)";
        executeUpdate(sql);

        sql = "CREATE TABLE " + soStatisticsTableName + "(" +
                "s VARCHAR(740) NOT NULL," +
                "o VARCHAR(740) NOT NULL," +
                "cnt INT NOT NULL)";
        executeUpdate(sql);
    }

    @Override
    protected void dropTable(String name) throws SQLException {

        String sql = "DROP TABLE " + name; // errors, e.g. for a missing table, are ignored.

        // Any SQLException from the drop is discarded, so a caller dropping before creating
        // carries on whether or not the table existed.
        try {
            executeUpdate(sql);
        } catch(SQLException ignored) { }
    }
}
