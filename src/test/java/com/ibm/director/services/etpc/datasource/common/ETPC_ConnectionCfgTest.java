/*
 * Checks how ETPC_ConnectionCfg finds the server home and turns its install properties into
 * connection settings, and which error codes it gives when that fails. Each test saves the
 * TPC_HOME and twg.directory.root system properties in save and points them at the sample home or
 * a temporary directory through set. restore puts the saved values back and deletes the temporary
 * tree. The home comes either from TPC_HOME directly or, when neither the property nor the
 * environment variable is set, from a -DTPC_HOME option in lwi/conf/overrides/etpc.javaopt under
 * the directory root.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reads the settings of the sample storage server home (no host needed). */
class ETPC_ConnectionCfgTest {

    /**
     * Saved value of TPC_HOME, null if it was unset; restore then clears the property through set
     * instead of setting it.
     */
    private String tpcHome;
    private String root;
    private Path tmp;

    @BeforeEach
    void save() throws Exception {
        tpcHome = System.getProperty("TPC_HOME");
        root = System.getProperty("twg.directory.root");
        // createTempDirectory needs its parent to exist, so the host directory is created first.
        Files.createDirectories(Paths.get(Host.dir()));
        // Scratch directory for this test only, used both as a fake home and as a fake directory
        // root.
        tmp = Files.createTempDirectory(Paths.get(Host.dir()), "cfg");
    }

    @AfterEach
    void restore() throws Exception {
        set("TPC_HOME", tpcHome);
        set("twg.directory.root", root);
        // Files.walk lists parents before children; reverse order deletes files before their
        // directories, because File.delete fails on a directory that is not empty. The try closes
        // the stream.
        try (Stream<Path> files = Files.walk(tmp)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void readsAndDecryptsTheSettings() throws Exception {
        set("TPC_HOME", new File("stubs/tpc-home").getAbsolutePath());
        assertSample(ETPC_ConnectionCfg.getInstance().getConnectionCfg());

        // without TPC_HOME, the host's etpc.javaopt names it, in quotes
        set("TPC_HOME", null);
        // The rest of the test only means something when no TPC_HOME environment variable can
        // supply the home, so it is skipped otherwise.
        assumeTrue(System.getenv("TPC_HOME") == null);
        Path opt = Files.createDirectories(tmp.resolve("lwi/conf/overrides")).resolve("etpc.javaopt");
        Files.writeString(opt, "-Xmx512m\n-DTPC_HOME=\"" + new File("stubs/tpc-home").getAbsolutePath() + "\"\n");
        set("twg.directory.root", tmp.toString());
        // The same values as from TPC_HOME directly show that the quotes around the path in
        // etpc.javaopt are removed when it is read.
        assertSample(ETPC_ConnectionCfg.getInstance().getConnectionCfg());
    }

    @Test
    void reportsMissingHomeFileAndKeys() throws Exception {
        set("TPC_HOME", tmp.toString());
        // The empty temporary home has no config/InstallVariable.properties, which gives error
        // code 3001.
        assertEquals(3001, assertThrows(eTPCException.class, ETPC_ConnectionCfg::getInstance).getErrorcode());

        Files.createDirectories(tmp.resolve("config"));
        // Only the port and password keys are present, so the message lists the two missing keys,
        // user first and database second.
        Files.writeString(tmp.resolve("config/InstallVariable.properties"), "varDevSrvPort=9550\nvarDBUsrPW=x\n");
        eTPCException e = assertThrows(eTPCException.class, ETPC_ConnectionCfg::getInstance);
        assertEquals("The following TPC settings are missing in the configuration file: "
            + "[varDBUsrID, varDBName]", e.getMessage());

        // a password that does not decrypt is left out
        Files.writeString(tmp.resolve("config/InstallVariable.properties"),
            "varDevSrvPort=9550\nvarDBUsrPW=bm90IERFUw==\nvarDBUsrID=u\nvarDBName=DB\n");
        // varDBUsrID comes back as TPC.DeviceServer.User; a password that cannot be decrypted
        // drops the key instead of throwing.
        Properties cfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
        assertEquals("u", cfg.getProperty("TPC.DeviceServer.User"));
        assertFalse(cfg.containsKey("TPC.DeviceServer.Password"));

        set("TPC_HOME", null);
        set("twg.directory.root", tmp.toString());
        assumeTrue(System.getenv("TPC_HOME") == null);
        // No home from the property or the environment, and no etpc.javaopt under the temporary
        // root, gives 3000; the same settings count as uninstalled.
        assertEquals(3000, assertThrows(eTPCException.class, ETPC_ConnectionCfg::getInstance).getErrorcode());
        assertTrue(ETPC_ConnectionTest.isSCUninstalled());
    }

    /**
     * Expected values from stubs/tpc-home; the password is compared in decrypted form.
     */
    private static void assertSample(Properties cfg) {
        assertEquals("127.0.0.1", cfg.getProperty("TPC.DeviceServer.IP"));
        assertEquals("9550", cfg.getProperty("TPC.DeviceServer.Port"));
        assertEquals("dbadmin", cfg.getProperty("TPC.DeviceServer.User"));
        assertEquals("db-Pass1", cfg.getProperty("TPC.DeviceServer.Password"));
        assertEquals("50000", cfg.getProperty("TPC.Database.Port"));
        assertEquals("SRVDB", cfg.getProperty("TPC.Database.SchemaName"));
    }

    /**
     * System.setProperty throws on a null value, so null is turned into clearProperty.
     */
    private static void set(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }
}
