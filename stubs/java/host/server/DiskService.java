// Storage server stand-in: its disk manager service (stands in for the server's remote
// IDiskManagerService), over the one StorageServer. Its data sources reached directly (NAPIs)
// work on the server's storage network: the devices log in, are discovered and probed. Subsystems
// that a CIM agent discovered are probed (types 2 and 4) and removed the same way.
package host.server;

import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCMessage;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.ibm.tpc.common.api.napi.SSHKey;
import com.ibm.tpc.disk.api.DiskVersion;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiskService extends SharedService implements IDiskManagerService {

    DiskService(StorageServer server) {
        super(server);
    }

    public DiskVersion getAPIVersion() {
        return new DiskVersion(StorageServer.API_VERSION);
    }

    // The data sources reached directly (NAPIs): those added, the devices each one discovered and
    // the subsystems probed (device id to its SUBSYSTEM_ID in the database).
    private final Map<String, NAPI> napis = new LinkedHashMap<String, NAPI>();
    private final Map<String, List<String>> discovered = new HashMap<String, List<String>>();
    private final Map<String, Integer> probed = new LinkedHashMap<String, Integer>();

    /** Refuses a data source whose address reaches a device of another kind or SVC version. */
    public synchronized String[] addNAPIs(NAPI[] list) throws TPCServerException {
        List<String> ids = new ArrayList<String>();
        for (NAPI napi : list) {
            String ip = napi.getNapiIP();
            if (napis.containsKey(ip)) {
                throw new TPCServerException(new TPCMessage("The data source " + ip + " exists", new String[] { ip }));
            }
            for (StorageNetwork.Device d : server.network().at(ip)) {
                if (!typeOf(d).equals(String.valueOf(napi.getDeviceType()))) {
                    throw new TPCServerException(new TPCMessage("The device at " + ip + " is " + typeOf(d),
                        new String[] { ip, "UNSUPPORTEDVER" }));
                }
            }
            napis.put(ip, napi);
            ids.add(ip);
        }
        return ids.toArray(new String[0]);
    }

    private static String typeOf(StorageNetwork.Device d) {
        return d.get("kind").equals("svc") ? "SVC " + d.get("version") : d.get("kind").toUpperCase();
    }

    public synchronized void deleteNAPIs(String[] ips) {
        for (String ip : ips) {
            napis.remove(ip);
            discovered.remove(ip);
        }
    }

    public synchronized NAPI[] getNAPIs() {
        return napis.values().toArray(new NAPI[0]);
    }

    public synchronized String[] getNAPIIDs() {
        return napis.keySet().toArray(new String[0]);
    }

    public synchronized ArrayList<String[]> getNAPItoDevices(String napiIp) {
        ArrayList<String[]> devices = new ArrayList<String[]>();
        for (String id : discovered.getOrDefault(napiIp, new ArrayList<String>())) {
            devices.add(new String[] { "Subsystem", id });
        }
        return devices;
    }

    public SSConnectionInfoStatus[] testSSConnection(NAPI[] list) {
        SSConnectionInfoStatus[] status = new SSConnectionInfoStatus[list.length];
        for (int i = 0; i < list.length; i++) {
            status[i] = login(list[i]);
        }
        return status;
    }

    /** How the device at the data source's address answers its login. */
    private SSConnectionInfoStatus login(NAPI napi) {
        List<StorageNetwork.Device> at = server.network().at(napi.getNapiIP());
        if (at.isEmpty()) {
            return SSConnectionInfoStatus.NOConnection;
        }
        StorageNetwork.Device d = at.get(0);
        if (!d.get("user").equals(napi.getUserId())) {
            return SSConnectionInfoStatus.AUTHFAILED;
        }
        if (!d.get("kind").equals("svc")) {
            return d.get("password").equals(napi.getPassword()) ? SSConnectionInfoStatus.SUCCESS
                : SSConnectionInfoStatus.AUTHFAILED;
        }
        byte[] key;
        try {
            key = Files.readAllBytes(Paths.get(napi.getTrustStoreLocation()));
        } catch (IOException | RuntimeException e) {
            return SSConnectionInfoStatus.INVALID_PRIVATE_KEY_LOCATION;
        }
        for (Map.Entry<String, String> accepted : d.keys.entrySet()) {
            try {
                if (!Arrays.equals(key, Files.readAllBytes(Paths.get(accepted.getKey())))) {
                    continue;
                }
            } catch (IOException e) {
                continue;
            }
            String passphrase = napi.getTrustStorePassphrase();
            return accepted.getValue().isEmpty() || accepted.getValue().equals(passphrase)
                ? SSConnectionInfoStatus.SUCCESS
                : passphrase == null ? SSConnectionInfoStatus.MISSINGPASSPHRASE
                : SSConnectionInfoStatus.WRONGPASSPHRASE;
        }
        return SSConnectionInfoStatus.AUTHFAILED;
    }

    /** A job: each data source that logs in finds the devices at its address. */
    public TPCAsyncResult discoverDevicesFromNAPI(NAPI[] list) {
        return server.submit(job -> {
            int reached = 0;
            for (NAPI napi : list) {
                List<String> ids = new ArrayList<String>();
                if (login(napi) == SSConnectionInfoStatus.SUCCESS) {
                    for (StorageNetwork.Device d : server.network().at(napi.getNapiIP())) {
                        ids.add(d.id);
                    }
                }
                synchronized (this) {
                    if (napis.containsKey(napi.getNapiIP()) && !ids.isEmpty()) {
                        discovered.put(napi.getNapiIP(), ids);
                        reached++;
                    }
                }
            }
            return new TPCAsyncResult(job, reached == list.length ? 1 : reached > 0 ? 4 : 0,
                "Devices found through " + reached + " of " + list.length + " data sources");
        });
    }

    /** Keeps the key under the server home's keys/ folder. */
    public String uploadSSHKey(SSHKey key) throws TPCServerException {
        try {
            Path dir = Files.createDirectories(keys());
            Path file = dir.resolve(Paths.get(key.getName() == null ? "key" : key.getName()).getFileName());
            Files.write(file, key.getKey());
            return file.toString();
        } catch (IOException | RuntimeException e) {
            throw new TPCServerException(new TPCMessage("The key was not stored: " + e,
                new String[] { String.valueOf(key.getName()), "SSH_KEY_TRANSFER_FAILED" }));
        }
    }

    public String removeSSHKey(String keyPathOnServer) throws TPCServerException {
        Path file = Paths.get(keyPathOnServer).toAbsolutePath();
        try {
            if (keys().equals(file.getParent()) && Files.deleteIfExists(file)) {
                return "Removed " + file;
            }
        } catch (IOException e) {
            // reported below
        }
        throw new TPCServerException(new TPCMessage("No key " + keyPathOnServer, new String[] { keyPathOnServer }));
    }

    private Path keys() {
        return server.home().toPath().toAbsolutePath().resolve("keys");
    }

    /** A job: writes each subsystem that a data source discovered, with its back-end disks, into the database. */
    public TPCAsyncResult probeStorageSubsystems(String[] subsystemIds, int collectionType)
            throws MissingParameterException {
        if (subsystemIds == null || subsystemIds.length == 0) {
            throw new MissingParameterException("No subsystem to probe");
        }
        return server.submit(job -> {
            List<String> failed = new ArrayList<String>();
            for (String id : subsystemIds) {
                try {
                    if (!probe(id)) {
                        failed.add(id + " (not discovered)");
                    }
                } catch (SQLException e) {
                    failed.add(id + " (" + e.getMessage() + ")");
                }
            }
            return new TPCAsyncResult(job, failed.isEmpty() ? 1 : failed.size() < subsystemIds.length ? 4 : 0,
                failed.isEmpty() ? "Probed " + Arrays.toString(subsystemIds) : "Not probed: " + failed);
        });
    }

    private synchronized boolean probe(String id) throws SQLException {
        StorageNetwork.Device d = server.network().devices.get(id);
        if (d == null || (discovered.values().stream().noneMatch(ids -> ids.contains(id)) && !server.discoveredByCIM(id))) {
            return false;
        }
        boolean svc = d.get("kind").equals("svc");
        try (Connection c = server.db()) {
            c.setAutoCommit(false);
            try {
                Integer sid = probed.get(id);
                if (sid != null) {
                    deleteRows(c, sid);
                } else {
                    sid = next(c, "SUBSYSTEM_ID", "TPCREPORT.STORAGESUBSYSTEM");
                }
                update(c, "INSERT INTO TPCREPORT.STORAGESUBSYSTEM (SUBSYSTEM_ID) VALUES (?)", sid);
                int disk = svc ? next(c, "STORAGE_EXTENT_ID", "TPCREPORT.BACKENDDISK")
                    : next(c, "DISK_ID", "TPCREPORT.DISKDRIVE");
                for (Map.Entry<String, Long> e : d.disks.entrySet()) {
                    update(c, svc ? "INSERT INTO TPCREPORT.BACKENDDISK (STORAGE_EXTENT_ID, SUBSYSTEM_ID, DEVICE_ID,"
                        + " SPACE, ELEMENT_NAME) VALUES (?, ?, ?, ?, ?)"
                        : "INSERT INTO TPCREPORT.DISKDRIVE (DISK_ID, SUBSYSTEM_ID, DEVICE_ID, SPACE, DETECTABLE)"
                        + " VALUES (?, ?, ?, ?, ?)",
                        disk++, sid, id + ":" + e.getKey(), e.getValue(), svc ? e.getKey() : "True");
                }
                c.commit();
                probed.put(id, sid);
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
        }
        return true;
    }

    private static int next(Connection c, String column, String table) throws SQLException {
        try (Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT COALESCE(MAX(" + column + "), 0) + 1 FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void update(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.executeUpdate();
        }
    }

    private static void deleteRows(Connection c, int sid) throws SQLException {
        for (String table : new String[] { "TPCREPORT.BACKENDDISK", "TPCREPORT.DISKDRIVE", "TPC.T_RES_STORAGE_EXTENT",
            "TPCREPORT.STORAGESUBSYSTEM" }) {
            update(c, "DELETE FROM " + table + " WHERE SUBSYSTEM_ID = ?", sid);
        }
    }

    /**
     * Removes each subsystem, its rows and its discovery; a data source left without devices goes
     * with it.
     */
    public synchronized TPCResult[] deleteStorageSubsystems(String[] subsystemIds) {
        TPCResult[] results = new TPCResult[subsystemIds.length];
        for (int i = 0; i < subsystemIds.length; i++) {
            String id = subsystemIds[i];
            if (!probed.containsKey(id) && discovered.values().stream().noneMatch(ids -> ids.contains(id))
                    && !server.discoveredByCIM(id)) {
                results[i] = new TPCResult(1, "No subsystem " + id);
                continue;
            }
            if (probed.containsKey(id)) {
                try (Connection c = server.db()) {
                    deleteRows(c, probed.get(id));
                } catch (SQLException e) {
                    results[i] = new TPCResult(1, "Subsystem " + id + " not removed: " + e.getMessage());
                    continue;
                }
                probed.remove(id);
            }
            server.forgetSubsystem(id);
            for (Iterator<Map.Entry<String, List<String>>> it = discovered.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, List<String>> e = it.next();
                if (e.getValue().remove(id) && e.getValue().isEmpty()) {
                    napis.remove(e.getKey());
                    it.remove();
                }
            }
            results[i] = new TPCResult(0, "Removed " + id);
        }
        return results;
    }

    public synchronized String[] getStorageSubsystems(Map<String, Object> filter) {
        return probed.keySet().stream().filter(id -> matches(attributes(id), filter)).toArray(String[]::new);
    }

    /** Each map holds those of the named attributes that the subsystem has. */
    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, Object>[] getStorageSubsystemAttributes(String[] subsystemIds,
            String[] attributeNames)
            throws InvalidParameterException {
        HashMap<String, Object>[] result = new HashMap[subsystemIds.length];
        for (int i = 0; i < subsystemIds.length; i++) {
            Map<String, Object> all = attributes(probedDevice(subsystemIds[i]).id);
            result[i] = new HashMap<String, Object>();
            for (String name : attributeNames) {
                if (all.get(name) != null) {
                    result[i].put(name, all.get(name));
                }
            }
        }
        return result;
    }

    private Map<String, Object> attributes(String id) {
        StorageNetwork.Device d = server.network().devices.get(id);
        Map<String, Object> a = new HashMap<String, Object>();
        a.put("SUBSYSTEM_ID", probed.get(id));
        a.put("NAME", id);
        a.put("DISPLAY_NAME", d.get("name"));
        a.put("SERIAL_NUMBER", d.get("serial"));
        a.put("MODEL_ID", d.get("model"));
        a.put("TYPE", d.get("type"));
        a.put("IP_ADDRESS", d.get("address"));
        a.put("DETECTABLE", "1");
        return a;
    }

    private StorageNetwork.Device probedDevice(String id) throws InvalidParameterException {
        if (id == null || !probed.containsKey(id)) {
            throw new InvalidParameterException("No subsystem " + id);
        }
        return server.network().devices.get(id);
    }

    /** Whether each filter value is the attribute's (pools, volumes and disks are all detectable). */
    private static List<String> members(String owner, Collection<String> names, Map<String, Object> filter) {
        List<String> ids = new ArrayList<String>();
        for (String name : names) {
            if (matches(Map.of("NAME", name, "DETECTABLE", "1"), filter)) {
                ids.add(owner + ":" + name);
            }
        }
        return ids;
    }

    /** Pool ids are subsystem:pool. */
    public synchronized String[] getStoragePoolsForSubsystem(String subsystemId, Map<String, Object> filter)
            throws InvalidParameterException {
        return members(subsystemId, probedDevice(subsystemId).pools.keySet(), filter).toArray(new String[0]);
    }

    /** Volume ids are subsystem:volume. */
    public synchronized String[] getStorageVolumesForPool(String poolId, Map<String, Object> filter)
            throws InvalidParameterException {
        String[] part = String.valueOf(poolId).split(":", 2);
        List<String> volumes = part.length == 2 && probed.containsKey(part[0])
            ? probedDevice(part[0]).pools.get(part[1]) : null;
        if (volumes == null) {
            throw new InvalidParameterException("No pool " + poolId);
        }
        return members(part[0], volumes, filter).toArray(new String[0]);
    }

    /** The back-end disks, as subsystem:disk. */
    public synchronized String[] getPhysicalVolumesForSubsystem(String subsystemId, Map<String, Object> filter)
            throws InvalidParameterException {
        return members(subsystemId, probedDevice(subsystemId).disks.keySet(), filter).toArray(new String[0]);
    }
}
