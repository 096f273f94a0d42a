/*
 * Drives the older XIV, DS8K and fabric CIM registers through one whole cycle each, checking after
 * every step what the storage server reports through its proxies. Each test expects removing a
 * source that was never added to fail. It then adds the source, expects a second add at the same
 * address to be refused, and runs discover and then probe before checking the server's subsystems
 * or switches. Finally it removes the source and expects a further removal to fail again. The
 * connection properties are read once, after Host.start, and both the registers and server()
 * depend on them, so the host must be started first.
 */
package com.ibm.director.services.etpc.datasource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The older registers, each from add to remove against the storage server. */
class OlderRegistersTest {

    private static final String XIV = "127.0.0.22", DS8K = "127.0.0.23";
    private static final String FABRIC = "https://127.0.0.31:5989";

    /**
     * Stays null until start() runs; every register constructed in the tests receives this same
     * Properties object.
     */
    private static Properties cfg;

    @BeforeAll
    static void start() throws Exception {
        Host.start();
        cfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    /** The storage server, bound as the registers bind it, to see what they left there. */
    private static IFabricManagerService server() throws eTPCException {
        // Binds with the device server user, password, address and port from the shared
        // properties; Integer.parseInt throws NumberFormatException if the port property is absent
        // or not a number.
        return TPCAPIProxyImpl.getFabricProxy(cfg.getProperty("TPC.DeviceServer.User"),
            cfg.getProperty("TPC.DeviceServer.Password"), cfg.getProperty("TPC.DeviceServer.IP"),
            Integer.parseInt(cfg.getProperty("TPC.DeviceServer.Port")));
    }

    private static String[] subsystems() throws Exception {
        // A null filter asks for every subsystem, and the names come back in the server's own
        // upper case (added as "xiv-7820001", listed as "XIV-7820001").
        return TPCAPIProxyImpl.getTPCDiskProxy().getStorageSubsystems(null);
    }

    private static int code(Executable call) {
        // Fails the test if the call returns normally or throws any other type, so the returned
        // error code always comes from an eTPCException.
        return assertThrows(eTPCException.class, call).getErrorcode();
    }

    @Test
    void xivAddDiscoverProbeRemove() throws Exception {
        NAPI_XIV_DataSource_Register xiv = new NAPI_XIV_DataSource_Register(cfg);
        assertEquals(1015, code(() -> xiv.removeXIV_Devices(XIV)));
        xiv.addXIV_NAPI("xiv-7820001", XIV, "xivadmin", "xivpass1");
        // The second add uses a different name at the same address and is still refused, so
        // duplicates are detected by address.
        assertEquals(1016, code(() -> xiv.addXIV_NAPI("again", XIV, "xivadmin", "xivpass1")));
        // The subsystem is only checked after both discover and probe have run, in that order.
        xiv.discoverXIV_NAPI();
        xiv.probeXIV_Device();
        assertArrayEquals(new String[] { "XIV-7820001" }, subsystems());
        xiv.removeXIV_Devices(XIV);
        // Removing the data source also removes its subsystem from the server, leaving nothing
        // listed.
        assertEquals(0, subsystems().length);
        assertEquals(1015, code(() -> xiv.removeXIV_Devices(XIV)));
    }

    @Test
    void ds8kAddDiscoverProbeRemove() throws Exception {
        NAPI_DS8K_DataSource_Register ds8k = new NAPI_DS8K_DataSource_Register(cfg);
        // The DS8K register reports its not-found and duplicate cases with its own codes, 1001 and
        // 1014, not with the XIV register's 1015 and 1016.
        assertEquals(1001, code(() -> ds8k.removeDS8K_Devices(DS8K)));
        ds8k.addDS8K_NAPI("ds8k-75bxk21", DS8K, "ds8kadmin", "ds8kpass1");
        assertEquals(1014, code(() -> ds8k.addDS8K_NAPI("again", DS8K, "ds8kadmin", "ds8kpass1")));
        ds8k.discoverDS8K_NAPI();
        ds8k.probeDS8K_Device();
        assertArrayEquals(new String[] { "DS8K-75BXK21" }, subsystems());
        // it is removed by the address it was added with, not by its name
        assertEquals(1001, code(() -> ds8k.removeDS8K_Devices("ds8k-75bxk21")));
        ds8k.removeDS8K_Devices(DS8K);
        assertEquals(0, subsystems().length);
        assertEquals(1001, code(() -> ds8k.removeDS8K_Devices(DS8K)));
    }

    @Test
    void fabricAddDiscoverProbeListRemove() throws Exception {
        CIM_Fabric_DataSource_Register fabric = new CIM_Fabric_DataSource_Register(cfg);
        assertEquals(2001, code(() -> fabric.retrieveCIMOMToDevices(FABRIC)));
        fabric.add_Fabric_CIMOM("fabric", "https", "cimuser", "cimpass1", "/interop", "127.0.0.31", "5989");
        // Giving the protocol in upper case still counts as the same agent, so the duplicate check
        // ignores the case of the protocol.
        assertEquals(2011, code(() -> fabric.add_Fabric_CIMOM("again", "HTTPS", "cimuser", "cimpass1", "/interop", "127.0.0.31", "5989")));
        fabric.discoverFabric_CIMOMs();
        fabric.probeFabric_CIMOM();
        IFabricManagerService server = server();
        assertEquals(2, server.getSNMPAgents().length); // one per switch
        ArrayList<String> switches = fabric.retrieveCIMOMToDevices(FABRIC);
        assertEquals(List.of("100000051E0F0001", "100000051E0F0002"), switches);
        // The two switches belong to a single fabric, so only one fabric is listed.
        assertArrayEquals(new String[] { "100000051E0F0001" }, server.getFabrics(null));
        fabric.removeFabricCIMOM(FABRIC);
        // Removing the agent removes its SNMP agents, but the fabric itself stays until
        // removeMissingFabricDevices is given the saved switch list.
        assertEquals(0, server.getSNMPAgents().length);
        fabric.removeMissingFabricDevices(switches);
        assertEquals(0, server.getFabrics(null).length);
        assertEquals(2001, code(() -> fabric.retrieveCIMOMToDevices(FABRIC)));
    }
}
