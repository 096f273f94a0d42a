// Stand-in for the host's connection helper to the storage server's database (outside code not available here).
package com.ibm.director.tpc.common;

import java.sql.Connection;
import java.sql.SQLException;

public class DBConnection {

    public DBConnection() {
    }

    public Connection getConnection(String host, String port, String dbName, String user, String password)
            throws SQLException {
        throw new UnsupportedOperationException("not yet");
    }

    /** Nothing is cached yet. */
    public void clearCachedData() {
    }
}
