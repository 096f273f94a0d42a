/*
 * Adds one data source of each of the five categories once, then checks listing by device,
 * rediscovery, the server helper calls and the smcli mkdatasource and rmdatasource lines. The
 * tests run in @Order sequence because the fifth one removes every data source through its own rm
 * lines, and the earlier tests need all five to be present. Secrets appear in the mk lines only as
 * placeholders such as <PASSWORD>. Cleanup removes everything and then stops the host in a finally
 * block, so the host stops even if the removal throws.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tpc.disk.api.IDiskManagerService;

import host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;

/** The mkdatasource and rmdatasource lines, rediscovery and listing by device, over one data source of each category of the storage network. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatasourceLinesAndRediscoveryTest {

    static final String SVC = "127.0.0.21", XIV = "127.0.0.22", DS8K = "127.0.0.23", STOR = "127.0.0.32", FAB = "127.0.0.31";
    static final String MK = "smcli mkdatasource -c ", RM = "smcli rmdatasource -c ";
    /**
     * Agent lines carry the -t, -p and -n options while device lines do not, and the SVC line uses
     * -f, -v and -r in place of -u and -w.
     */
    static final List<String> MK_LINES = List.of(MK + "svc -i 127.0.0.21 -f <KEYFILE> -v <VERSION> -r <PASSPHRASE>",
        MK + "xiv -i 127.0.0.22 -u xivadmin -w <PASSWORD>", MK + "ds8k -i 127.0.0.23 -u ds8kadmin -w <PASSWORD>",
        MK + "storage -i 127.0.0.32 -t http -p 5988 -u arrayuser -w <PASSWORD> -n /root/array",
        MK + "fabric -i 127.0.0.31 -t https -p 5989 -u cimuser -w <PASSWORD> -n /interop");
    /**
     * Rm lines give only what removal needs: the address, plus the protocol and port for an agent.
     */
    static final List<String> RM_LINES = List.of(RM + "svc -i 127.0.0.21", RM + "xiv -i 127.0.0.22",
        RM + "ds8k -i 127.0.0.23", RM + "storage -i 127.0.0.32 -t http -p 5988",
        RM + "fabric -i 127.0.0.31 -t https -p 5989");

    @BeforeAll
    static void startAndAddOneOfEach() throws Exception {
        Host.start();
        AddDataSourceRegister add = AddDataSourceRegister.getInstance();
        String key = new File("stubs/keys/svc-admin.pem").getAbsolutePath();
        // The SVC source is added with a key file, no passphrase and version svc6, and without a
        // user or password.
        assertEquals(4, add.addDataSource("svc", SVC, null, null, null, null, null, key, null, "svc6", null, Host.context()));
        assertEquals(4, add.addDataSource("xiv", XIV, null, null, "xivadmin", "xivpass1", null, null, null, null, null, Host.context()));
        assertEquals(4, add.addDataSource("ds8k", DS8K, null, null, "ds8kadmin", "ds8kpass1", null, null, null, null, null, Host.context()));
        assertEquals(4, add.addDataSource("storage", STOR, "5988", "http", "arrayuser", "arraypass1", "/root/array", null, null, null,
            null, Host.context()));
        assertEquals(4, add.addDataSource("fabric", FAB, "5989", "https", "cimuser", "cimpass1", "/interop", null, null, null, null,
            Host.context()));
    }

    @AfterAll
    static void removeAllAndStop() throws Exception {
        try {
            RemoveDataSourceRegister.getInstance().removeDatasource(null, null, null, null);
        } finally {
            Host.stop();
        }
    }

    static int code(Executable call) {
        return assertThrows(eTPCException.class, call).getErrorcode();
    }

    /**
     * Reduces each data source to its category and address so that lists can be compared as
     * strings.
     */
    static List<String> ips(List<DataSource_Object> list) {
        List<String> ips = new ArrayList<String>();
        for (DataSource_Object ds : list) {
            ips.add(ds.getCategory() + " " + ds.getManagementIP());
        }
        return ips;
    }

    static DataSource_Object ds(String category, String ip, String port, String protocol, String namespace, String user,
            String version) {
        // The constructor takes the address first and the category fourth; its second and third
        // arguments are left null here.
        return new DataSource_Object(ip, null, null, category, version, port, protocol, namespace, user);
    }

    @Test
    @Order(1)
    void listsTheDataSourceThatManagesADevice() throws Exception {
        // A device ID given as a Long matches the hex OID: 212 is 0xd4 and 222 is 0xde, the latter
        // managed by the storage agent.
        assertEquals(List.of("xiv " + XIV), ips(new ListDataSourceRegister().listDatasource(Long.valueOf(212))));
        assertEquals(List.of("storage " + STOR), ips(new ListDataSourceRegister().listDatasource(Long.valueOf(222))));
        assertEquals(List.of("fabric " + FAB), ips(new ListDataSourceRegister().listDatasource(Long.valueOf(0x138))));
        assertEquals(List.of(), ips(new ListDataSourceRegister().listDatasource(Long.valueOf(999))));
        assertEquals(5, new ListDataSourceRegister().listDatasource((Long) null).size());

        // only the filter's first device counts
        DataSource_Object byDevice = new DataSource_Object();
        byDevice.setManagedDevicesOID(List.of("0xd3", "0xd4"));
        // 0xd3 is the OID managed by the SVC source.
        assertEquals(List.of("svc " + SVC), ips(new ListDataSourceRegister().listDatasource(byDevice)));
        // In a filter object, every field that is set has to match.
        assertEquals(List.of("storage " + STOR),
            ips(new ListDataSourceRegister().listDatasource(ds("storage", STOR, "5988", "http", "/root/array", "arrayuser", null))));
        assertEquals(List.of("ds8k " + DS8K), ips(new ListDataSourceRegister().listDatasource(ds("ds8k", null, null, null, null, null, null))));
        assertEquals(5, new ListDataSourceRegister().listDatasource((DataSource_Object) null).size());
    }

    @Test
    @Order(2)
    void rediscoversDevicesAndAgents() throws Exception {
        ListDataSourceRegister lister = new ListDataSourceRegister();
        // Each listed data source is rediscovered and returns 1; the category is passed as the
        // assertion message so a failure names it.
        for (DataSource_Object ds : new ListDataSourceRegister().listDatasource()) {
            assertEquals(1, lister.discoverTPCDatasourceDevices(ds), ds.getCategory());
        }
        // The category given as "SVC" is accepted in upper case.
        assertEquals(1, lister.discoverTPCDatasourceDevices("SVC", SVC, null, null));
        assertEquals(1, lister.discoverTPCDatasourceDevices("storage", STOR, "5988", "http"));

        // A null address for xiv throws 5000, while a null source, a storage agent without a port,
        // a fabric agent without a protocol, an unknown category and an unknown address each
        // return 0.
        assertEquals(5000, code(() -> lister.discoverTPCDatasourceDevices("xiv", null, null, null)));
        assertEquals(0, lister.discoverTPCDatasourceDevices(null));
        assertEquals(0, lister.discoverTPCDatasourceDevices("storage", STOR, null, "http"));
        assertEquals(0, lister.discoverTPCDatasourceDevices("fabric", FAB, "5989", null));
        assertEquals(0, lister.discoverTPCDatasourceDevices("tape", XIV, null, null));
        assertEquals(0, lister.discoverTPCDatasourceDevices("xiv", "127.0.0.29", null, null));
        // an agent the server does not have: its discovery job fails
        assertEquals(4000, code(() -> lister.discoverTPCDatasourceDevices("storage", "127.0.0.34", "5989", "https")));
    }

    @Test
    @Order(3)
    void serverCallsForCallers() throws Exception {
        IDiskManagerService disk = TPCAPIProxyImpl.getTPCDiskProxy();
        // The same disk proxy is passed for both arguments; discovery runs before the agent OIDs
        // are read.
        TPCAPIProxyImpl.discoverCIMOMs(disk, disk);
        assertEquals(List.of("0xdd", "0xde"), TPCAPIProxyImpl.getCIMOMToOIDs(disk, "http://127.0.0.32:5988"));
        assertEquals(List.of("0x137", "0x138"), TPCAPIProxyImpl.getCIMOMToOIDs(disk, "https://127.0.0.31:5989"));
        assertEquals(List.of(), TPCAPIProxyImpl.getCIMOMToOIDs(disk, "https://127.0.0.34:5989"));
        assertEquals(List.of("0xd3"), TPCAPIProxyImpl.retrieveNAPIStorageSubsystemOIDS(disk, SVC));
        // Each pair is a device type and a name, with the type matched ignoring case. The tape
        // entry and the unknown name are skipped, and the OIDs keep the input order.
        assertEquals(List.of("0xde", "0x138", "0xd5"), TPCAPIProxyImpl.deviceList2deviceOIDList(new ArrayList<String[]>(List.of(
            new String[] { "storage", "ARRAY-0B2" }, new String[] { "Switch", "100000051E0F0002" }, new String[] { "tape", "T1" },
            new String[] { "Subsystem", "NO-SUCH" }, new String[] { "subsystem", "DS8K-75BXK21" }))));
    }

    @Test
    @Order(4)
    void linesSkipWhatTheirCommandNeeds() throws Exception {
        ListDataSourceRegister lister = new ListDataSourceRegister();
        // Each entry lacks at least one field that an mk line needs, so formatMkCmd writes
        // nothing. An rm line needs only a category and an address, plus the port and protocol for
        // storage, so the fabric entry without a port and the entries with no category or no
        // address are skipped, while tape is kept.
        List<DataSource_Object> list = List.of(ds("storage", STOR, "5988", "http", null, "u", null),
            ds("fabric", FAB, null, "https", "/interop", "u", null), ds("svc", SVC, null, null, null, null, null),
            ds("xiv", XIV, null, null, null, null, null), ds(null, DS8K, null, null, null, "u", null),
            ds("ds8k", null, null, null, null, "u", null), ds("tape", "127.0.0.9", null, null, null, "u", "1"));
        assertEquals(List.of(), lister.formatMkCmd(list));
        assertEquals(List.of(RM + "storage -i 127.0.0.32 -t http -p 5988", RM + "svc -i 127.0.0.21", RM + "xiv -i 127.0.0.22",
            RM + "tape -i 127.0.0.9"), lister.formatRmCmd(list));
        // A null list is refused with 4000 by both formatters.
        assertEquals(4000, code(() -> lister.formatMkCmd(null)));
        assertEquals(4000, code(() -> lister.formatRmCmd(null)));
    }

    @Test
    @Order(5)
    void writesALinePerDataSourceAndEachRmLineRemovesItsDataSource() throws Exception {
        // The mk lines come in the order the data sources were added.
        assertEquals(MK_LINES, new ListDataSourceRegister().formatMkCmd());
        assertEquals(List.of(MK_LINES.get(3)), new ListDataSourceRegister().formatMkCmd("storage", null, null, null, null, null, null, null));
        // The sixth filter argument is a managed device OID, and "0xd3" selects the SVC line.
        assertEquals(List.of(MK_LINES.get(0)), new ListDataSourceRegister().formatMkCmd(null, null, null, null, null, "0xd3", null, null));
        assertEquals(List.of(RM_LINES.get(1)), new ListDataSourceRegister().formatRmCmd(null, null, XIV, null, null, null, null, null));
        List<String> rm = new ListDataSourceRegister().formatRmCmd();
        assertEquals(RM_LINES, rm);
        for (String line : rm) {
            String[] fields = line.split(" ");
            RemoveDataSourceRegister.getInstance().removeDatasource(fields[3], fields[5], fields.length > 6 ? fields[9] : null, fields.length > 6 ? fields[7] : null);
            // After each removal, that address no longer yields an rm line; the line is passed as
            // the assertion message.
            assertEquals(List.of(), new ListDataSourceRegister().formatRmCmd(null, null, fields[5], null, null, null, null, null), line);
        }
        // Every data source is gone, so the cleanup after all tests finds nothing left to remove.
        assertEquals(List.of(), new ListDataSourceRegister().formatMkCmd());
    }
}
