// Storage server stand-in: the storage network it manages (the devices behind its data sources,
// the CIM agents, fabrics and switches), read from the data file stubs/storage-network.properties;
// the file's comment gives the keys.
package host.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * load reads keys of the form section.id.property in sorted key order, where section is device,
 * agent, fabric or switch, and skips any other key. It then splits each device's keys, pools and
 * disks values into whitespace-separated name:value words, and resolves key files against the data
 * file's folder. The lookups scan these maps: at matches by address, agent by protocol, port and
 * resolved host address, managedBy by each device's agents list and each fabric's agent. ports
 * expands hex ranges, so 0A+3 gives three 16-digit ports ending A, B and C.
 */
final class StorageNetwork {

    /** One device of the file. */
    static final class Device {
        final String id;
        final Properties properties = new Properties();
        /** Key file (absolute path) to the passphrase that opens it ("" for none). */
        final Map<String, String> keys = new LinkedHashMap<String, String>();
        /** Pool to its volumes. */
        final Map<String, List<String>> pools = new LinkedHashMap<String, List<String>>();
        /** Back-end disk to its size in bytes. */
        final Map<String, Long> disks = new LinkedHashMap<String, Long>();

        Device(String id) {
            this.id = id;
        }

        String get(String key) {
            return properties.getProperty(key);
        }
    }

    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final Map<String, Device> agents = new LinkedHashMap<String, Device>();
    final Map<String, Device> fabrics = new LinkedHashMap<String, Device>();
    final Map<String, Device> switches = new LinkedHashMap<String, Device>();

    static StorageNetwork load(File file) throws IOException {
        Properties all = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            all.load(in);
        }
        StorageNetwork network = new StorageNetwork();
        Map<String, Map<String, Device>> sections = Map.of("device", network.devices, "agent", network.agents,
            "fabric", network.fabrics, "switch", network.switches);
        for (String key : new TreeSet<String>(all.stringPropertyNames())) {
            String[] part = key.split("\\.", 3);
            Map<String, Device> section = part.length == 3 ? sections.get(part[0]) : null;
            if (section != null) {
                section.computeIfAbsent(part[1], Device::new).properties.setProperty(part[2], all.getProperty(key).trim());
            }
        }
        for (Device d : network.devices.values()) {
            for (String entry : words(d.get("keys"))) {
                String[] kp = entry.split(":", 2);
                d.keys.put(new File(file.getAbsoluteFile().getParentFile(), kp[0]).getPath(), kp.length > 1 ? kp[1] : "");
            }
            for (String entry : words(d.get("pools"))) {
                String[] pv = entry.split(":", 2);
                d.pools.put(pv[0], pv.length > 1 ? Arrays.asList(pv[1].split(",")) : new ArrayList<String>());
            }
            for (String entry : words(d.get("disks"))) {
                String[] ds = entry.split(":", 2);
                d.disks.put(ds[0], Long.valueOf(ds[1]));
            }
        }
        return network;
    }

    /** The devices that the data source address reaches. */
    List<Device> at(String address) {
        List<Device> found = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (address.equals(d.get("address"))) {
                found.add(d);
            }
        }
        return found;
    }

    /** The agent whose service URL (protocol://address:port) that is, or null. */
    Device agent(String url) {
        try {
            URI u = new URI(url);
            String host = u.getHost() == null ? null : InetAddress.getByName(u.getHost()).getHostAddress();
            for (Device a : agents.values()) {
                if (a.get("protocol").equalsIgnoreCase(u.getScheme()) && a.get("port").equals(String.valueOf(u.getPort()))
                        && InetAddress.getByName(a.get("address")).getHostAddress().equals(host)) {
                    return a;
                }
            }
        } catch (URISyntaxException | IOException e) {
            // no such agent
        }
        return null;
    }

    /** What the agent manages: {"Subsystem", device id} or {"Switch", switch WWN} each. */
    List<String[]> managedBy(Device agent) {
        List<String[]> found = new ArrayList<String[]>();
        for (Device d : devices.values()) {
            if ("storage".equals(d.get("kind")) && words(d.get("agents")).contains(agent.id)) {
                found.add(new String[] { "Subsystem", d.id });
            }
        }
        for (Device f : fabrics.values()) {
            if (agent.id.equals(f.get("agent"))) {
                for (String sw : words(f.get("switches"))) {
                    found.add(new String[] { "Switch", sw });
                }
            }
        }
        return found;
    }

    /** The fabric WWN of the switch, or null. */
    String fabricOf(String switchWWN) {
        for (Device f : fabrics.values()) {
            if (words(f.get("switches")).contains(switchWWN)) {
                return f.id;
            }
        }
        return null;
    }

    /** The switch's ports, each with the ports connected to it. */
    Map<String, List<String>> ports(String switchWWN) {
        Map<String, List<String>> ports = new LinkedHashMap<String, List<String>>();
        Device sw = switches.get(switchWWN);
        for (String entry : words(sw == null ? null : sw.get("ports"))) {
            String[] pc = entry.split(">", 2);
            String[] range = pc[0].split("\\+", 2);
            long first = Long.parseUnsignedLong(range[0], 16);
            for (int i = 0; i < (range.length > 1 ? Integer.parseInt(range[1]) : 1); i++) {
                ports.put(String.format("%016X", first + i),
                    pc.length > 1 ? Arrays.asList(pc[1].split(",")) : new ArrayList<String>());
            }
        }
        return ports;
    }

    static List<String> words(String text) {
        return text == null || text.isBlank() ? new ArrayList<String>() : Arrays.asList(text.trim().split("\\s+"));
    }
}
