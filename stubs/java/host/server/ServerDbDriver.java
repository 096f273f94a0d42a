// Storage server stand-in: stands in for the JDBC driver of the server's database. It accepts
// jdbc:db2://host:port/db URLs and hands them to Derby's client driver, whose network server holds
// the database in memory (see StorageServer). Its connections quote the column names that Derby
// reserves but the server's SQL uses as plain names (SPACE).
package host.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class ServerDbDriver implements Driver {

    private static final String PREFIX = "jdbc:db2://";
    /** The JDBC methods whose first argument is SQL text. */
    private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "prepareCall", "nativeSQL", "execute",
        "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");

    static {
        try {
            DriverManager.registerDriver(new ServerDbDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only URLs with a host and a database name after the slashes are taken here, while the DB2
     * driver also accepts the hostless jdbc:db2:database form.
     */
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX) && url.indexOf('/', PREFIX.length()) > PREFIX.length();
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        int slash = url.indexOf('/', PREFIX.length());
        return serverSql(DriverManager.getConnection("jdbc:derby://" + url.substring(PREFIX.length(), slash) + "/memory:"
            + url.substring(slash + 1), info));
    }

    /** The connection, taking the server's SQL. */
    static Connection serverSql(Connection derby) {
        return (Connection) wrap(derby, Connection.class);
    }

    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(ServerDbDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            if (SQL_METHODS.contains(m.getName()) && args != null && args[0] instanceof String) {
                args[0] = ((String) args[0]).replaceAll("(?i)(?<!['\"\\w])SPACE(?!['\"\\w])", "\"SPACE\"");
            }
            Object result;
            try {
                result = m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return m.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
        });
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
