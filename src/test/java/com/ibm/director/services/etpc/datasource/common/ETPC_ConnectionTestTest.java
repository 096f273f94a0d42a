/*
 * Runs ETPC_ConnectionTest's server, database and version checks and the TPCAPIProxyImpl proxy
 * factories against the server that Host.start brings up for the whole class. The connection
 * settings are read once in start and passed back into the checks. Each failure case changes only
 * one value, either the password or the port, so the failure can be traced to that value.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The connection checks against the storage server stand-in that the host starts. */
class ETPC_ConnectionTestTest {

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

    @Test
    void serverAndDatabaseRunAndVersionsRead() {
        assertTrue(ETPC_ConnectionTest.iseTPCServerRunning());
        assertTrue(ETPC_ConnectionTest.isTPCSystemDB2Enabled());
        assertEquals("5.2.8", ETPC_ConnectionTest.geteTPCVersion());
        assertEquals("4.3.5.0", ETPC_ConnectionTest.getSCVersion());
        assertFalse(ETPC_ConnectionTest.isSCUninstalled());
    }

    @Test
    void wrongPasswordOrNoServerFails() throws Exception {
        String user = cfg.getProperty("TPC.DeviceServer.User");
        String pw = cfg.getProperty("TPC.DeviceServer.Password");
        String ip = cfg.getProperty("TPC.DeviceServer.IP");
        int port = Integer.parseInt(cfg.getProperty("TPC.DeviceServer.Port"));
        // A working connection comes first so that the failures below are caused only by the
        // changed value.
        assertNotNull(TPCAPIProxyImpl.getFabricProxy(user, pw, ip, port));
        // iseTPCServerRunning answers false instead of throwing, both for a wrong password and for
        // port + 1.
        assertFalse(ETPC_ConnectionTest.iseTPCServerRunning(user, "wrong", ip, "" + port));
        assertFalse(ETPC_ConnectionTest.iseTPCServerRunning(user, pw, ip, "" + (port + 1)));
        // The proxy factories throw eTPCException instead: 4000 for the disk proxy with a wrong
        // password, 4001 for the fabric proxy at the wrong port.
        assertEquals(4000, assertThrows(eTPCException.class,
            () -> TPCAPIProxyImpl.getDiskProxy(user, "wrong", ip, port)).getErrorcode());
        assertEquals(4001, assertThrows(eTPCException.class,
            () -> TPCAPIProxyImpl.getFabricProxy(user, pw, ip, port + 1)).getErrorcode());
        // The database check also answers false for a wrong password.
        assertFalse(ETPC_ConnectionTest.isTPCSystemDB2Enabled(ip, cfg.getProperty("TPC.Database.Port"),
            cfg.getProperty("TPC.Database.SchemaName"), user, "wrong"));
    }

    @Test
    void missingVersionFilesGiveDefaults() {
        // Both properties are saved before being pointed at directories that do not exist, and are
        // put back in finally.
        String home = System.getProperty("TPC_HOME");
        String root = System.getProperty("twg.directory.root");
        try {
            System.setProperty("TPC_HOME", new File(Host.dir(), "no-home").getAbsolutePath());
            System.setProperty("twg.directory.root", new File(Host.dir(), "no-root").getAbsolutePath());
            assertEquals("0.0.0.0", ETPC_ConnectionTest.geteTPCVersion());
            assertEquals("0.0.0.0", ETPC_ConnectionTest.getSCVersion());
            assertTrue(ETPC_ConnectionTest.isSCUninstalled());
        } finally {
            System.setProperty("TPC_HOME", home);
            System.setProperty("twg.directory.root", root);
        }
    }
}
