// Stand-in for the host's JPA persistence service (IJPAServices): Hibernate over an embedded,
// in-memory Derby database that start() creates from a SQL file (stubs/hostdb.sql).
package host.services;

import com.ibm.sysmgmt.persistence.jpa.services.IJPAServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.DerbyTenSevenDialect;

public class JpaServices implements IJPAServices {

    private static final String DB = "memory:hostdb";
    // Hibernate's start-up notes stay out of the console; its warnings and errors still show.
    private static final Logger HIBERNATE = Logger.getLogger("org.hibernate");
    private static JpaServices current;

    private final SessionFactory factory;

    private JpaServices(SessionFactory factory) {
        this.factory = factory;
    }

    /** Creates the database from the SQL file (tables and rows) and opens the factory. */
    public static synchronized JpaServices start(File sqlFile) throws Exception {
        stop();
        HIBERNATE.setLevel(Level.WARNING);
        String sql = new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8);
        drop();
        try (Connection c = dataSource("create=true").getConnection(); Statement s = c.createStatement()) {
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    s.execute(statement);
                }
            }
        }
        Configuration cfg = new Configuration();
        for (Class<?> type : JpaEntities.TYPES) {
            cfg.addAnnotatedClass(type);
        }
        cfg.getProperties().put(AvailableSettings.DATASOURCE, dataSource(null));
        cfg.setProperty(AvailableSettings.DIALECT, DerbyTenSevenDialect.class.getName());
        current = new JpaServices(cfg.buildSessionFactory());
        return current;
    }

    /** Closes the factory and drops the database. */
    public static synchronized void stop() {
        if (current != null) {
            current.factory.close();
            current = null;
            drop();
        }
    }

    @Override
    public EntityManager createEntityManager(ConnectionType type) {
        return factory.createEntityManager();
    }

    private static EmbeddedDataSource dataSource(String attributes) {
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName(DB);
        ds.setConnectionAttributes(attributes);
        return ds;
    }

    private static void drop() {
        try {
            dataSource("drop=true").getConnection().close();
        } catch (SQLException e) {
            // Derby answers a drop with an exception; a database not there gives one too.
        }
    }
}
