package fr.inria.oak.db;

/**
 * Factory for creating the appropriate DataSource.
 */
public class DataSourceFactory {

    /**
     * Creates the appropriate data source for the given database engine.
     * 
     * @param  engine             identifier of the database engine
     * @param  serverName         server host name
     * @param  portNumber         server port
     * @param  databaseName       database name
     * @param  user               user name
     * @param  password           password
     * @return                    the appropriate data source for the given database engine.
     * @throws UnsupportedDatabaseEngineException
     *                            if the database engine is not supported.
     */
    public static final DataSource createDataSource(DatabaseEngine engine, String serverName, int portNumber,
            String databaseName, String user, String password) throws UnsupportedDatabaseEngineException {

        // Each engine maps to its own DataSource type. A new DatabaseEngine constant needs a case
        // here, or it falls through to the exception.
        switch (engine) {
            case POSTGRESQL:
                return new PostgresDataSource(serverName, portNumber, databaseName, user, password);
            case DB2:
                return new DB2DataSource(serverName, portNumber, databaseName, user, password);
            case MYSQL:
                return new MySQLDataSource(serverName, portNumber, databaseName, user, password);
            case VIRTUOSO:
                return new VirtuosoDataSource(serverName, portNumber, databaseName, user, password);
            // Reached only by an engine value with no case above.
            default:
                throw new UnsupportedDatabaseEngineException(engine);
        }
    }
}
