// Stand-in for the host's connection helper to the storage server's database (outside code not
// available here). It keeps the connection it opened until clearCachedData.
package com.ibm.director.tpc.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnection {

    private Connection connection;

    public DBConnection() {
    }

    public Connection getConnection(String host, String port, String dbName, String user, String password)
            throws SQLException {
        clearCachedData();
        connection = DriverManager.getConnection("jdbc:db2://" + host + ":" + port + "/" + dbName, user, password);
        return connection;
    }

    /** Closes the connection opened here. */
    public void clearCachedData() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // already gone
            }
            connection = null;
        }
    }
}
