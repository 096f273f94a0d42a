/*
 * Tests the category dispatcher's add, list and remove paths for storage and fabric CIM agents,
 * and what the server holds after each step. Each agent is an array of address, port, protocol,
 * namespace, user and password, and the helpers unpack it into the order each register call
 * expects. A successful add or remove returns 4. Refused adds throw eTPCException with a code,
 * while a removal that matches nothing returns -1. The host is started once for all tests, so each
 * test removes what it added and leaves the list empty for the next.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.services.etpc.datasource.cim.CIMFabricDataSourceRegister;
import com.ibm.director.services.etpc.datasource.cim.CIMStorageDataSourceRegister;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Adding, listing and removing the CIM agents (storage, fabric) of the storage network. */
class AddListRemoveCimTest {

    // storage agents (the first two share ARRAY-0A1; the third manages nothing) and the fabric agent
    static final String[] STOR = { "127.0.0.32", "5988", "http", "/root/array", "arrayuser", "arraypass1" };
    static final String[] STOR2 = { "127.0.0.33", "5989", "https", "/interop", "cimuser", "cimpass1" };
    static final String[] EMPTY = { "127.0.0.34", "5989", "https", "/interop", "cimuser", "cimpass1" };
    static final String[] FAB = { "127.0.0.31", "5989", "https", "/interop", "cimuser", "cimpass1" };

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    static int add(String category, String[] a) throws eTPCException {
        // The dispatcher takes category, address, port, protocol, user, password and then
        // namespace, so a[3] is passed seventh; the key, passphrase, version and the parameter
        // after them are unused for CIM agents.
        return AddDataSourceRegister.getInstance().addDataSource(category, a[0], a[1], a[2], a[4], a[5], a[3], null,
            null, null, null, Host.context());
    }

    static int remove(String category, String[] a) throws eTPCException {
        // An agent is removed by category, address, port and protocol alone; user, password and
        // namespace are not needed.
        return RemoveDataSourceRegister.getInstance().removeDatasource(category, a[0], a[1], a[2]);
    }

    static int code(Executable call) {
        return assertThrows(eTPCException.class, call).getErrorcode();
    }

    /** Each listed data source as category, address, port, protocol, namespace, user and OIDs. */
    static List<String> list(String category, String ip, String port, String protocol, String user, String namespace)
            throws eTPCException {
        List<String> rows = new ArrayList<String>();
        // Each null argument matches anything; listDatasource takes category, version, address,
        // port, protocol, an unused slot, user and namespace, which is not the order of this
        // helper's parameters.
        for (DataSource_Object ds : new ListDataSourceRegister().listDatasource(category, null, ip, port, protocol,
                null, user, namespace)) {
            rows.add(ds.getCategory() + " " + ds.getManagementIP() + ":" + ds.getPort() + " " + ds.getProtocol() + " "
                + ds.getNamespace() + " " + ds.getUser() + " " + ds.getManagedDevicesOID());
        }
        return rows;
    }

    static IDiskManagerService disk() throws eTPCException {
        return TPCAPIProxyImpl.getTPCDiskProxy();
    }

    static IFabricManagerService fabric() throws Exception {
        // Reads the user, password, address and port through TPCAPIProxyImpl's own accessors and
        // configuration rather than through ETPC_ConnectionCfg; a missing or non-numeric port
        // property makes parseInt throw.
        return TPCAPIProxyImpl.getFabricProxy(TPCAPIProxyImpl.getTCPUser(), TPCAPIProxyImpl.getTCPPassword(),
            TPCAPIProxyImpl.getTPCIP(), Integer.parseInt(TPCAPIProxyImpl.getTPCConfig().getProperty("TPC.DeviceServer.Port")));
    }

    @Test
    void addListAndRemoveEachCategory() throws Exception {
        assertEquals(4, add("storage", STOR));
        // The category is matched ignoring case, so "FABRIC" is added the same way as "fabric".
        assertEquals(4, add("FABRIC", FAB));
        String stor = "storage 127.0.0.32:5988 http /root/array arrayuser [0xdd, 0xde]";
        String fab = "fabric 127.0.0.31:5989 https /interop cimuser [0x137, 0x138]";
        assertEquals(List.of(stor, fab), list(null, null, null, null, null, null));
        // The category filter ignores case too, so "Storage" selects the storage agent.
        assertEquals(List.of(stor), list("Storage", null, null, null, null, null));
        assertEquals(List.of(fab), list("fabric", null, null, null, null, null));
        assertEquals(List.of(fab), list(null, FAB[0], null, null, null, null));
        assertEquals(List.of(stor), list(null, null, "5988", null, null, null));
        // The protocol and user filters also ignore case: "HTTPS" finds the fabric agent and
        // "ARRAYUSER" finds the storage agent.
        assertEquals(List.of(fab), list(null, null, null, "HTTPS", null, null));
        assertEquals(List.of(stor), list(null, null, null, null, "ARRAYUSER", null));
        assertEquals(List.of(stor), list(null, null, null, null, null, "/root/array"));
        // All the filters must match together, so the storage category combined with the fabric
        // address finds nothing.
        assertEquals(List.of(), list("storage", FAB[0], null, null, null, null));
        // Looking up by a managed device OID, here 0x138, finds the one agent that manages that
        // device, which is the fabric agent.
        assertEquals(1, new ListDataSourceRegister().listDatasource(Long.valueOf(0x138)).size());
        // a data source equals another of the same address and, for an agent, port, either way round
        DataSource_Object listed = new ListDataSourceRegister().listDatasource("storage", null, null, null, null,
            null, null, null).get(0);
        DataSource_Object other = new DataSource_Object();
        assertFalse(other.equals(listed));
        other.setManagementIP(STOR[0]);
        // Matching the address alone is not enough, and adding a category that differs only in
        // case is still not enough while the port is missing.
        assertFalse(listed.equals(other));
        other.setCategory("STORAGE");
        assertFalse(listed.equals(other));
        other.setPort(STOR[1]);
        // Once the port matches as well, equality holds in both directions even though the
        // category is "STORAGE", and the hash codes agree, as equals requires.
        assertTrue(listed.equals(other) && other.equals(listed));
        assertEquals(listed.hashCode(), other.hashCode());
        other.setCategory("xiv");
        other.setPort("22");
        // With the port changed to 22, the objects are unequal whichever side is asked.
        assertFalse(listed.equals(other) || other.equals(listed));
        // the server probed the arrays and the fabric, and added an SNMP agent for each switch
        assertEquals(List.of("ARRAY-0A1", "ARRAY-0B2"), Arrays.asList(disk().getStorageSubsystems(null)));
        assertEquals(List.of("100000051E0F0001"), Arrays.asList(fabric().getFabrics(null)));
        assertEquals(2, fabric().getSNMPAgents().length);

        // Removing each agent clears the list and also removes its subsystems, fabric and SNMP
        // agents from the server.
        assertEquals(4, remove("storage", STOR));
        assertEquals(4, remove("fabric", FAB));
        assertEquals(List.of(), list(null, null, null, null, null, null));
        assertEquals(0, disk().getStorageSubsystems(null).length);
        assertEquals(0, fabric().getFabrics(null).length);
        assertEquals(0, fabric().getSNMPAgents().length);
    }

    @Test
    void aSubsystemSharedWithAnotherAgentStaysUntilItsLastAgentGoes() throws Exception {
        assertEquals(4, add("storage", STOR));
        assertEquals(4, add("storage", STOR2));
        // STOR2 manages only 0xdd, a device that STOR also manages.
        assertEquals(List.of("storage 127.0.0.33:5989 https /interop cimuser [0xdd]"),
            list(null, STOR2[0], null, null, null, null));
        assertEquals(4, remove("storage", STOR));
        // After STOR is removed, ARRAY-0A1 stays because STOR2 still manages it, while ARRAY-0B2
        // is gone.
        assertEquals(List.of("ARRAY-0A1"), Arrays.asList(disk().getStorageSubsystems(null)));
        assertEquals(4, remove("storage", STOR2));
        assertEquals(0, disk().getStorageSubsystems(null).length);
    }

    @Test
    void refusesWhatCannotBeAddedOrRemoved() throws Exception {
        // Works on a clone so that STOR keeps its values for the later steps and tests; each step
        // restores one field before breaking the next.
        String[] a = STOR.clone();
        a[1] = " ";
        // The format checks run before the server is contacted: a blank port gives 4009, a
        // non-numeric port gives 4003 even for the fabric category, and an empty namespace gives
        // 4006.
        assertEquals(4009, code(() -> add("storage", a)));
        a[1] = "59x8";
        assertEquals(4003, code(() -> add("fabric", a)));
        a[1] = STOR[1];
        a[3] = "";
        assertEquals(4006, code(() -> add("storage", a)));
        a[3] = "/interop";
        // A well-formed but wrong namespace reaches the server and gives 2003, and a wrong
        // password gives 2004.
        assertEquals(2003, code(() -> add("storage", a)));
        a[3] = STOR[3];
        a[5] = "wrong";
        assertEquals(2004, code(() -> add("storage", a)));
        // an agent that manages nothing is not kept
        assertEquals(2012, code(() -> add("storage", EMPTY)));
        // a storage agent added as fabric manages no switch; the fabric register keeps a non-switch agent
        assertEquals(2012, code(() -> add("fabric", STOR)));
        // The STOR agent kept by the failed fabric add is removed here under the storage category,
        // returning 4, after which nothing is listed.
        assertEquals(4, remove("storage", STOR));
        assertEquals(List.of(), list(null, null, null, null, null, null));

        // With nothing left to match, the dispatcher returns -1 instead of throwing.
        assertEquals(-1, remove("storage", STOR));
        assertEquals(-1, remove("fabric", FAB));
        CIMStorageDataSourceRegister storage = CIMStorageDataSourceRegister.getInstance();
        CIMFabricDataSourceRegister fabric = CIMFabricDataSourceRegister.getInstance();
        // The storage and fabric registers called directly throw their own not-found codes, 2000
        // and 2001.
        assertEquals(2000, code(() -> storage.removeStorageCIMOM(STOR[2], STOR[0], STOR[1])));
        assertEquals(2001, code(() -> fabric.removeFabricCIMOM(FAB[2], FAB[0], FAB[1])));

        assertEquals(4, add("storage", STOR));
        assertEquals(4, add("fabric", FAB));
        // A second storage add gives 2010; a fabric add gives 2011, whether the agent is already
        // kept as fabric or only as storage.
        assertEquals(2010, code(() -> add("storage", STOR)));
        assertEquals(2011, code(() -> add("fabric", STOR)));
        assertEquals(2011, code(() -> add("fabric", FAB)));
        // each register keeps the other category's agent
        assertEquals(2001, fabric.removeFabricCIMOM(STOR[2], STOR[0], STOR[1]));
        assertEquals(2000, storage.removeStorageCIMOM(FAB[2], FAB[0], FAB[1]));
        assertEquals(2, list(null, null, null, null, null, null).size());
        // A null category removes the agent matched by address, port and protocol, whatever its
        // category.
        assertEquals(4, remove(null, STOR));
        assertEquals(4, remove(null, FAB));
        assertEquals(List.of(), list(null, null, null, null, null, null));
    }
}
