// Storage server stand-in: its fabric manager service (stands in for the server's remote
// IFabricManagerService), over the one StorageServer: the fabrics, switches, ports and zones of its
// storage network that the added fabric CIM agents reach, once probed, and the SNMP agents added.
package host.server;

import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCMessage;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.fabric.api.FabricVersion;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.ibm.tpc.fabric.api.SNMPAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FabricService extends SharedService implements IFabricManagerService {

    FabricService(StorageServer server) {
        super(server);
    }

    public FabricVersion getAPIVersion() {
        return new FabricVersion(StorageServer.API_VERSION);
    }

    // The fabrics probed (known to the server), each with whether its zoning was probed, and the
    // SNMP agents added (by address).
    private final Map<String, Boolean> fabrics = new LinkedHashMap<String, Boolean>();
    private final Map<String, SNMPAgent> snmpAgents = new LinkedHashMap<String, SNMPAgent>();

    private StorageNetwork network() {
        return server.network();
    }

    public synchronized String[] addSNMPAgents(SNMPAgent[] agents) {
        List<String> ids = new ArrayList<String>();
        for (SNMPAgent a : agents) {
            snmpAgents.put(a.getIpAddress(), a);
            ids.add(a.getIpAddress());
        }
        return ids.toArray(new String[0]);
    }

    public synchronized SNMPAgent[] getSNMPAgents() {
        return snmpAgents.values().toArray(new SNMPAgent[0]);
    }

    public synchronized void deleteSNMPAgents(String[] agentIds) {
        for (String id : agentIds) {
            snmpAgents.remove(id);
        }
    }

    /** A job: each added SNMP agent whose address is a switch's answers. */
    public TPCAsyncResult discoverSNMPAgents(String[] ipAddresses, String[] seedAddresses, String community,
            String userId, String password, String runOutOfBand, String runIPWalk) {
        return server.submit(job -> {
            int found = 0;
            for (String ip : ipAddresses) {
                synchronized (this) {
                    if (snmpAgents.containsKey(ip)
                            && network().switches.values().stream().anyMatch(sw -> ip.equals(sw.get("ip")))) {
                        found++;
                    }
                }
            }
            return new TPCAsyncResult(job, found == ipAddresses.length ? 1 : found > 0 ? 4 : 0,
                "Switches answered at " + found + " of " + ipAddresses.length + " SNMP agents");
        });
    }

    /** Whether an added CIM agent discovered one of the fabric's switches. */
    private boolean detectable(String fabric) {
        StorageNetwork.Device f = network().fabrics.get(fabric);
        return f != null && StorageNetwork.words(f.get("switches")).stream().anyMatch(server::discoveredByCIM);
    }

    /** A switch is known once a CIM agent discovered it or its fabric was probed. */
    private boolean known(String switchWWN) {
        return server.discoveredByCIM(switchWWN) || fabrics.containsKey(network().fabricOf(switchWWN));
    }

    public synchronized String getFabricWWNForSwitchWWN(String switchWWN) {
        return known(switchWWN) ? network().fabricOf(switchWWN) : null;
    }

    /** The switch's fabric when the server knows it but no CIM agent reaches it any more. */
    public synchronized String getMissingFabricWWNForSwitchWWN(String switchWWN) {
        String fabric = network().fabricOf(switchWWN);
        return fabrics.containsKey(fabric) && !detectable(fabric) ? fabric : null;
    }

    public synchronized TPCResult[] removeFabricMissingDevices(String[] fabricWWNs) {
        TPCResult[] results = new TPCResult[fabricWWNs.length];
        for (int i = 0; i < fabricWWNs.length; i++) {
            boolean missing = fabrics.containsKey(fabricWWNs[i]) && !detectable(fabricWWNs[i]);
            if (missing) {
                fabrics.remove(fabricWWNs[i]);
            }
            results[i] = new TPCResult(missing ? 0 : 1, (missing ? "Removed fabric " : "No missing fabric ") + fabricWWNs[i]);
        }
        return results;
    }

    /** A job: the fabrics that an added CIM agent reaches become known. */
    public TPCAsyncResult probeFabrics(String[] fabricWWNs) throws MissingParameterException {
        if (fabricWWNs == null || fabricWWNs.length == 0) {
            throw new MissingParameterException("No fabric to probe");
        }
        return server.submit(job -> {
            int probed = 0;
            for (String fabric : fabricWWNs) {
                synchronized (this) {
                    if (detectable(fabric)) {
                        fabrics.putIfAbsent(fabric, false);
                        probed++;
                    }
                }
            }
            return new TPCAsyncResult(job, probed == fabricWWNs.length ? 1 : probed > 0 ? 4 : 0,
                "Probed " + probed + " of " + fabricWWNs.length + " fabrics");
        });
    }

    /** A job: the zone sets and zones of a known fabric that an added CIM agent reaches become known. */
    public TPCAsyncResult probeZoning(String fabricWWN) {
        return server.submit(job -> {
            synchronized (this) {
                boolean ok = fabrics.containsKey(fabricWWN) && detectable(fabricWWN);
                if (ok) {
                    fabrics.put(fabricWWN, true);
                }
                return new TPCAsyncResult(job, ok ? 1 : 0, (ok ? "Probed zoning of " : "Cannot probe zoning of ") + fabricWWN);
            }
        });
    }

    public synchronized String[] getFabrics(Map<String, Object> filter) {
        return fabrics.keySet().stream().filter(f -> matches(attributes(f), filter)).toArray(String[]::new);
    }

    private HashMap<String, Object> attributes(String fabric) {
        HashMap<String, Object> a = new HashMap<String, Object>();
        a.put("WWN", fabric);
        a.put("DETECTABLE", Integer.valueOf(detectable(fabric) ? 1 : 0));
        a.put("SWITCH_COUNT", Integer.valueOf(StorageNetwork.words(network().fabrics.get(fabric).get("switches")).size()));
        return a;
    }

    /** The named attributes of each, all when no names are given. */
    private static HashMap<String, Object> only(HashMap<String, Object> all, String[] names) {
        if (names != null) {
            all.keySet().retainAll(Arrays.asList(names));
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, Object>[] getFabricAttributes(String[] fabricIds, String[] attributeNames)
            throws TPCServerException {
        HashMap<String, Object>[] result = new HashMap[fabricIds.length];
        for (int i = 0; i < fabricIds.length; i++) {
            if (!fabrics.containsKey(fabricIds[i])) {
                throw new TPCServerException(new TPCMessage("No fabric " + fabricIds[i], new String[] { fabricIds[i] }));
            }
            result[i] = only(attributes(fabricIds[i]), attributeNames);
        }
        return result;
    }

    /** The known fabric's entry of the data file. */
    private StorageNetwork.Device fabric(String fabricId) throws InvalidParameterException {
        if (!fabrics.containsKey(fabricId)) {
            throw new InvalidParameterException("No fabric " + fabricId);
        }
        return network().fabrics.get(fabricId);
    }

    public synchronized String[] getSwitches(String fabricId, Map<String, Object> filter) throws InvalidParameterException {
        return StorageNetwork.words(fabric(fabricId).get("switches")).toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, Object>[] getSwitchAttributes(String[] switchIds, String[] attributeNames)
            throws InvalidParameterException {
        HashMap<String, Object>[] result = new HashMap[switchIds.length];
        for (int i = 0; i < switchIds.length; i++) {
            StorageNetwork.Device sw = network().switches.get(switchIds[i]);
            if (sw == null || !known(switchIds[i])) {
                throw new InvalidParameterException("No switch " + switchIds[i]);
            }
            result[i] = new HashMap<String, Object>();
            result[i].put("WWN", sw.id);
            result[i].put("IP_ADDRESS", sw.get("ip"));
            result[i].put("FABRIC_WWN", network().fabricOf(sw.id));
            only(result[i], attributeNames);
        }
        return result;
    }

    /** Ports are known once their switch's fabric was probed. */
    public synchronized String[] getPortsForSwitch(String switchId, Map<String, Object> filter)
            throws InvalidParameterException {
        if (!fabrics.containsKey(network().fabricOf(switchId))) {
            throw new InvalidParameterException("No switch " + switchId);
        }
        return network().ports(switchId).keySet().toArray(new String[0]);
    }

    public synchronized String[] getPortsConnectedTo(String portWWN) throws InvalidParameterException {
        for (String fabric : fabrics.keySet()) {
            for (String sw : StorageNetwork.words(network().fabrics.get(fabric).get("switches"))) {
                List<String> connected = network().ports(sw).get(portWWN);
                if (connected != null) {
                    return connected.toArray(new String[0]);
                }
            }
        }
        throw new InvalidParameterException("No switch port " + portWWN);
    }

    /** The fabric's zoning entries, null until its zoning was probed. */
    private StorageNetwork.Device zoning(String fabricId) throws InvalidParameterException {
        StorageNetwork.Device f = fabric(fabricId);
        return fabrics.get(fabricId) ? f : null;
    }

    private static void named(String name) throws MissingParameterException {
        if (name == null) {
            throw new MissingParameterException("No zone set or zone name");
        }
    }

    /** All zone sets, or the active one (marked with * in the data file). */
    public synchronized String[] getZoneSets(String fabricId, boolean active) throws InvalidParameterException,
            MissingParameterException {
        StorageNetwork.Device f = zoning(fabricId);
        List<String> sets = new ArrayList<String>();
        for (String zs : StorageNetwork.words(f == null ? null : f.get("zonesets"))) {
            if (!active || zs.endsWith("*")) {
                sets.add(zs.replace("*", ""));
            }
        }
        return sets.toArray(new String[0]);
    }

    public synchronized String[] getZones(String fabricId, String zoneSetName, boolean active)
            throws InvalidParameterException, MissingParameterException {
        named(zoneSetName);
        StorageNetwork.Device f = zoning(fabricId);
        if (f != null && f.get("zoneset." + zoneSetName) == null) {
            throw new InvalidParameterException("No zone set " + zoneSetName);
        }
        if (f == null || !Arrays.asList(getZoneSets(fabricId, active)).contains(zoneSetName)) {
            return new String[0];
        }
        return StorageNetwork.words(f.get("zoneset." + zoneSetName)).toArray(new String[0]);
    }

    public synchronized boolean verifyZone(String fabricId, String zoneName) throws InvalidParameterException,
            MissingParameterException {
        named(zoneName);
        StorageNetwork.Device f = zoning(fabricId);
        return f != null && f.get("zone." + zoneName) != null;
    }

    /** The zone's members (of the active zone set when active), each a port WWN or a domain,port pair. */
    private List<String> members(String fabricId, String zoneName, boolean active) throws InvalidParameterException,
            MissingParameterException {
        if (!verifyZone(fabricId, zoneName)) {
            return new ArrayList<String>();
        }
        if (active) {
            boolean inActive = false;
            for (String zs : getZoneSets(fabricId, true)) {
                inActive |= StorageNetwork.words(zoning(fabricId).get("zoneset." + zs)).contains(zoneName);
            }
            if (!inActive) {
                return new ArrayList<String>();
            }
        }
        return StorageNetwork.words(zoning(fabricId).get("zone." + zoneName));
    }

    /** The members that are port WWNs. */
    public synchronized String[] getPortsInZone(String fabricId, String zoneName, boolean active)
            throws InvalidParameterException, MissingParameterException {
        return members(fabricId, zoneName, active).stream().filter(m -> !m.contains(",")).toArray(String[]::new);
    }

    /** NAME, TYPE (2: port WWN, 4: domain,port) and VENDOR_TYPE (0) of each member. */
    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, Object>[] getZoneMembers(String fabricId, String zoneName, boolean active)
            throws InvalidParameterException, MissingParameterException {
        List<String> members = members(fabricId, zoneName, active);
        HashMap<String, Object>[] result = new HashMap[members.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new HashMap<String, Object>();
            result[i].put("NAME", members.get(i));
            result[i].put("TYPE", Integer.valueOf(members.get(i).contains(",") ? 4 : 2));
            result[i].put("VENDOR_TYPE", Integer.valueOf(0));
        }
        return result;
    }
}
