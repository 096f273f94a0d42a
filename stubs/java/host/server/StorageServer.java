// Storage server stand-in: stands in for the storage management server that the plug-in binds
// through ServiceRegistry. It reads its address, port, user, password and database settings from
// the server home's config/InstallVariable.properties, serves its disk and fabric services in this
// JVM and runs its database as a Derby network server at its address and DB port. The storage
// network it manages comes from a data file (StorageNetwork); it listens on the devices' port 22
// and on the CIM agents' ports. The CIM agents added, and what each discovered, are kept here.
package host.server;

import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.CIMOMConnectionStatus;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCMessage;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.tivoli.agentmgr.util.security.DESEncrypter;
import com.tivoli.sanmgmt.middleware.data.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongFunction;

import org.apache.derby.drda.NetworkServerControl;

public final class StorageServer {

    /** The version of the service API this server offers. */
    static final String API_VERSION = "1.2";

    private final String ip;
    private final int port;
    private final String user;
    private final String password;
    private final String dbName;
    private final int dbPort;
    private final DiskService disk = new DiskService(this);
    private final FabricService fabric = new FabricService(this);
    private NetworkServerControl dbServer;
    private File home;
    private StorageNetwork network;
    private DeviceListeners listeners;
    private final Map<Long, CompletableFuture<TPCAsyncResult>> jobs =
        new ConcurrentHashMap<Long, CompletableFuture<TPCAsyncResult>>();
    private final AtomicLong lastJob = new AtomicLong();

    private StorageServer(Properties settings) throws Exception {
        ip = InetAddress.getByName(settings.getProperty("varDevSrvName")).getHostAddress();
        port = Integer.parseInt(settings.getProperty("varDevSrvPort").trim());
        user = settings.getProperty("varDBUsrID").trim();
        password = DESEncrypter.decrypt(settings.getProperty("varDBUsrPW"));
        dbName = settings.getProperty("varDBName").trim();
        dbPort = Integer.parseInt(settings.getProperty("varDBPort").trim());
    }

    /**
     * Starts the server of the given home, its database made from the schema file, managing the
     * storage network of the data file.
     */
    public static StorageServer start(File home, File schema, File network) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(home, "config/InstallVariable.properties"))) {
            settings.load(in);
        }
        StorageServer server = new StorageServer(settings);
        server.home = home;
        try {
            server.network = StorageNetwork.load(network);
            List<String> addresses = new ArrayList<String>();
            for (StorageNetwork.Device d : server.network.devices.values()) {
                if (d.get("address") != null) {
                    addresses.add(d.get("address"));
                }
            }
            server.listeners = new DeviceListeners(addresses, 22);
            for (StorageNetwork.Device a : server.network.agents.values()) {
                server.listeners.add(a.get("address"), Integer.parseInt(a.get("port")));
            }
            server.startDatabase(schema);
        } catch (Exception e) {
            try {
                server.stop();
            } catch (Exception again) {
                e.addSuppressed(again);
            }
            throw e;
        }
        ServiceRegistry.register(server.ip, server.port, server);
        return server;
    }

    public void stop() throws Exception {
        ServiceRegistry.unregister(ip, port);
        if (listeners != null) {
            listeners.close();
        }
        try {
            if (dbServer != null) {
                dbServer.shutdown();
            }
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:memory:" + dbName + ";drop=true", user, password);
            } catch (SQLException e) {
                // 08006: dropped
                if (!"08006".equals(e.getSQLState())) {
                    throw e;
                }
            }
        }
    }

    public boolean accepts(String user, String password) {
        return this.user.equals(user) && this.password.equals(password);
    }

    /** The service of that name, or null. */
    public Object service(String name) {
        return "DiskManagerService".equals(name) ? disk : "FabricManagerService".equals(name) ? fabric : null;
    }

    File home() {
        return home;
    }

    StorageNetwork network() {
        return network;
    }

    /** Runs the work as a job; the result says it is running (2). The work gets the job id. */
    TPCAsyncResult submit(LongFunction<TPCAsyncResult> work) {
        long id = lastJob.incrementAndGet();
        jobs.put(id, CompletableFuture.supplyAsync(() -> work.apply(id)));
        return new TPCAsyncResult(id, 2, null);
    }

    /** A connection to this server's database, as the server itself opens it. */
    public Connection db() throws SQLException {
        return ServerDbDriver.serverSql(DriverManager.getConnection("jdbc:derby:memory:" + dbName, user, password));
    }

    /**
     * Creates the database in memory with the schema, lets only the configured user in and serves
     * it at the server's address and DB port.
     */
    private void startDatabase(File schema) throws Exception {
        try (Connection c = ServerDbDriver.serverSql(
                DriverManager.getConnection("jdbc:derby:memory:" + dbName + ";create=true", user, password));
                Statement s = c.createStatement()) {
            for (String sql : Files.readString(schema.toPath()).replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                if (!sql.isBlank()) {
                    s.execute(sql);
                }
            }
            String[][] props = { { "derby.user." + user, password }, { "derby.authentication.provider", "BUILTIN" },
                { "derby.connection.requireAuthentication", "true" } };
            try (PreparedStatement set = c.prepareStatement("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
                for (String[] prop : props) {
                    set.setString(1, prop[0]);
                    set.setString(2, prop[1]);
                    set.execute();
                }
            }
        }
        try {
            // authentication applies from the next boot
            DriverManager.getConnection("jdbc:derby:memory:" + dbName + ";shutdown=true", user, password);
        } catch (SQLException e) {
            if (!"08006".equals(e.getSQLState())) {
                throw e;
            }
        }
        InetAddress address = InetAddress.getByName(ip);
        for (int i = 0; ; i++) {
            // another run may still hold the port: wait up to a minute for it
            try (ServerSocket probe = new ServerSocket(dbPort, 1, address)) {
                break;
            } catch (IOException e) {
                if (i == 300) {
                    throw new IOException("Database port " + ip + ":" + dbPort + " is in use", e);
                }
                Thread.sleep(200);
            }
        }
        dbServer = new NetworkServerControl(address, dbPort);
        dbServer.start(null);
        for (int i = 0; ; i++) {
            try {
                dbServer.ping();
                return;
            } catch (Exception e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    // The services both managers offer: the CIM agents added (by service URL, in lower case) and
    // the devices each one discovered, {"Subsystem" or "Switch", id}.
    private final Map<String, CIMOM> cimoms = new LinkedHashMap<String, CIMOM>();
    private final Map<String, List<String[]>> cimDevices = new LinkedHashMap<String, List<String[]>>();

    private static String key(String url) {
        return String.valueOf(url).toLowerCase();
    }

    synchronized String[] addCIMOMs(CIMOM[] list) throws TPCServerException {
        List<String> ids = new ArrayList<String>();
        for (CIMOM c : list) {
            if (c.getServiceUrl() == null || cimoms.containsKey(key(c.getServiceUrl()))) {
                throw new TPCServerException(new TPCMessage("The CIM agent " + c.getServiceUrl() + " exists or has no URL",
                    new String[] { String.valueOf(c.getServiceUrl()) }));
            }
            cimoms.put(key(c.getServiceUrl()), c);
            ids.add(c.getServiceUrl());
        }
        return ids.toArray(new String[0]);
    }

    synchronized void deleteCIMOMs(String[] cimomUrls) {
        for (String url : cimomUrls) {
            cimoms.remove(key(url));
            cimDevices.remove(key(url));
        }
    }

    synchronized CIMOM[] getCIMOMs() {
        return cimoms.values().toArray(new CIMOM[0]);
    }

    synchronized String[] getCIMOMIDs() {
        return cimoms.values().stream().map(CIMOM::getServiceUrl).toArray(String[]::new);
    }

    synchronized ArrayList<String[]> getCIMOMtoDevices(String cimomUrl) {
        ArrayList<String[]> devices = new ArrayList<String[]>();
        for (String[] d : cimDevices.getOrDefault(key(cimomUrl), new ArrayList<String[]>())) {
            devices.add(d.clone());
        }
        return devices;
    }

    /** Whether an added CIM agent discovered the device (subsystem id or switch WWN). */
    synchronized boolean discoveredByCIM(String id) {
        return cimDevices.values().stream().anyMatch(list -> list.stream().anyMatch(d -> d[1].equals(id)));
    }

    /** The CIM agents no longer report the subsystem (it was removed). */
    synchronized void forgetSubsystem(String id) {
        for (List<String[]> list : cimDevices.values()) {
            list.removeIf(d -> d[0].equals("Subsystem") && d[1].equals(id));
        }
    }

    CIMOMConnectionStatus[] testCIMOMConnection(CIMOM[] list) {
        CIMOMConnectionStatus[] status = new CIMOMConnectionStatus[list.length];
        for (int i = 0; i < list.length; i++) {
            status[i] = login(list[i]);
        }
        return status;
    }

    /** How the agent at the CIM agent's service URL answers its login and namespace. */
    private CIMOMConnectionStatus login(CIMOM c) {
        StorageNetwork.Device a = network.agent(c.getServiceUrl());
        if (a == null) {
            return CIMOMConnectionStatus.REFUSED;
        }
        if (!a.get("user").equals(c.getUserId()) || !a.get("password").equals(c.getPassword())) {
            return CIMOMConnectionStatus.LOGIN_FAILED;
        }
        return a.get("namespace").equalsIgnoreCase(c.getInteropSchemaNamespace()) ? CIMOMConnectionStatus.SUCCESS
            : CIMOMConnectionStatus.INVALID_NAMESPACE;
    }

    /** A job: each added CIM agent that logs in reports what it manages. */
    TPCAsyncResult discoverDevicesFromCIMOM(String[] cimomUrls) throws MissingParameterException {
        if (cimomUrls == null || cimomUrls.length == 0) {
            throw new MissingParameterException("No CIM agent to discover");
        }
        return submit(job -> {
            int reached = 0;
            for (String url : cimomUrls) {
                CIMOM c;
                synchronized (this) {
                    c = cimoms.get(key(url));
                }
                if (c != null && login(c) == CIMOMConnectionStatus.SUCCESS) {
                    synchronized (this) {
                        if (cimoms.containsKey(key(url))) {
                            cimDevices.put(key(url), network.managedBy(network.agent(url)));
                            reached++;
                        }
                    }
                }
            }
            return new TPCAsyncResult(job, reached == cimomUrls.length ? 1 : reached > 0 ? 4 : 0,
                "Devices discovered through " + reached + " of " + cimomUrls.length + " CIM agents");
        });
    }

    /** The job's final result; a job whose work failed ends FAILED (0). */
    TPCAsyncResult waitForJobToComplete(long jobId) throws TPCRemoteException {
        CompletableFuture<TPCAsyncResult> job = jobs.get(jobId);
        if (job == null) {
            throw new TPCRemoteException(new TPCMessage("No job " + jobId, new String[] { String.valueOf(jobId) }));
        }
        try {
            return job.get();
        } catch (InterruptedException | ExecutionException e) {
            return new TPCAsyncResult(jobId, 0, "Job " + jobId + " failed: " + e.getCause());
        }
    }
}
