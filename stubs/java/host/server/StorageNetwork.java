// Storage server stand-in: the storage network it manages (the devices behind its data sources),
// read from the data file stubs/storage-network.properties; the file's comment gives the keys.
package host.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class StorageNetwork {

    /** One device of the file. */
    static final class Device {
        final String id;
        final Properties p = new Properties();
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
            return p.getProperty(key);
        }
    }

    final Map<String, Device> devices = new LinkedHashMap<String, Device>();

    static StorageNetwork load(File file) throws IOException {
        Properties all = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            all.load(in);
        }
        StorageNetwork network = new StorageNetwork();
        for (String key : new TreeSet<String>(all.stringPropertyNames())) {
            String[] part = key.split("\\.", 3);
            if (part.length == 3 && part[0].equals("device")) {
                network.devices.computeIfAbsent(part[1], Device::new).p.setProperty(part[2], all.getProperty(key).trim());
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
            if (d.get("address").equals(address)) {
                found.add(d);
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        return text == null || text.isBlank() ? new ArrayList<String>() : Arrays.asList(text.trim().split("\\s+"));
    }
}
