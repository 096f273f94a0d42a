/*
 * Tests how the shared InventoryTimeOutHelper turns the server's fabric and storage inventory and
 * the configured director.timeout.level into a suggested level, return codes and a next level.
 * Adds and removes go through AddListRemoveCimTest against the running host and return 4 on
 * success. A fabric agent too large for the current level is refused with that level's code, and a
 * pending host restart refuses fabric adds with 7001. The configured level lives in
 * data/DefaultTpcConnectionSettings.properties under twg.directory.root; withLevel overwrites that
 * file around a block of steps and restores it afterwards.
 */
package com.ibm.director.services.etpc.datasource.common;

import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.FAB;
import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.STOR;
import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.add;
import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.remove;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The timeout level suggested from the server's inventory and the configured level. */
class InventoryTimeOutHelperTest {

    /** The fabric agent of the director fabric (one switch of 600 ports). */
    static final String[] BIG = { "127.0.0.35", "5989", "https", "/interop", "cimuser", "cimpass1" };

    /**
     * One instance for the whole class, the one getInstance returns.
     */
    static final InventoryTimeOutHelper HELPER = InventoryTimeOutHelper.getInstance();

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    /** Runs the steps with director.timeout.level set to each level in turn, then puts the file back. */
    static void withLevel(String level, Steps steps) throws Exception {
        // The file must already exist under the root that Host.start sets, or readAllBytes throws.
        Path file = Paths.get(System.getProperty("twg.directory.root"), "data", "DefaultTpcConnectionSettings.properties");
        byte[] saved = Files.readAllBytes(file);
        try {
            Files.writeString(file, "director.timeout.level=" + level + "\n");
            steps.run();
        } finally {
            // Restored in finally so that a failing assertion does not leave a level configured
            // for later tests.
            Files.write(file, saved);
        }
    }

    /**
     * Runnable.run cannot throw checked exceptions, so the steps use their own interface.
     */
    interface Steps {
        void run() throws Exception;
    }

    @Test
    void suggestsALevelFromTheFabricAndStorageCounts() throws Exception {
        IFabricManagerService f = AddListRemoveCimTest.fabric();
        IDiskManagerService d = AddListRemoveCimTest.disk();
        // An empty inventory needs no raise: level 0.
        assertEquals(0, HELPER.suggestTimeoutLevel(f, d));
        assertEquals(4, add("storage", STOR));
        assertEquals(4, add("fabric", FAB));
        // 7 switch ports, 6 ports connected, 4 zones: well under an hour
        assertEquals(0, HELPER.suggestTimeoutLevel(f));
        assertEquals(0, HELPER.suggestTimeoutLevel(f, d));
        // the arrays probed through a CIM agent are not counted
        assertEquals(0, HELPER.suggestTimeoutLevel(d));

        // 600 director ports take 600 * 6.42 s, over an hour: level 1; the agent is removed again
        assertEquals(6001, add("fabric", BIG));
        // After the refused add only the sample fabric is listed, and removing the director agent
        // returns -1 because there is nothing to remove.
        assertEquals(List.of("100000051E0F0001"), Arrays.asList(f.getFabrics(null)));
        assertEquals(-1, remove("fabric", BIG));

        // a configured level 1 raises the bar: the director fabric is kept
        withLevel("1", () -> {
            assertEquals(4, add("fabric", BIG));
            // With level 1 configured, the same inventory needs no raise and gives 0; once the
            // file is restored the suggestion becomes 1.
            assertEquals(0, HELPER.suggestTimeoutLevel(f, d));
        });
        assertEquals(1, HELPER.suggestTimeoutLevel(f, d));
        assertEquals(1, HELPER.suggestTimeoutLevel(f));
        // The director fabric only counts towards fabric inventory, so disk alone still gives 0.
        assertEquals(0, HELPER.suggestTimeoutLevel(d));
        assertEquals(4, remove("fabric", BIG));
        assertEquals(4, remove("fabric", FAB));
        assertEquals(4, remove("storage", STOR));
        assertEquals(0, HELPER.suggestTimeoutLevel(f, d));
    }

    @Test
    void mapsLevelsToReturnCodesAndVolumeCounts() throws Exception {
        // Levels 1 to 4 map to 6000 plus the level; 0 and 5 both map to 0.
        assertEquals(List.of(0, 6001, 6002, 6003, 6004, 0),
            Arrays.asList(HELPER.getReturnCode(0), HELPER.getReturnCode(1), HELPER.getReturnCode(2),
                HELPER.getReturnCode(3), HELPER.getReturnCode(4), HELPER.getReturnCode(5)));
        assertEquals(1, HELPER.getNextTimeoutLevel());
        // Volume counts at these points: 800 gives 0, 801 gives 1, 2048 gives 2, 4096 gives 3 and
        // 4097 gives 4.
        assertEquals(List.of(0, 1, 2, 3, 4), Arrays.asList(HELPER.getSuggestedTimeoutLevelInSVCProbe(800),
            HELPER.getSuggestedTimeoutLevelInSVCProbe(801), HELPER.getSuggestedTimeoutLevelInSVCProbe(2048),
            HELPER.getSuggestedTimeoutLevelInSVCProbe(4096), HELPER.getSuggestedTimeoutLevelInSVCProbe(4097)));
        withLevel("2", () -> {
            assertEquals(3, HELPER.getNextTimeoutLevel());
            // With level 2 configured, counts it already covers (1024, 2048) give 0, while 2049
            // jumps straight to 3.
            assertEquals(List.of(0, 0, 3), Arrays.asList(HELPER.getSuggestedTimeoutLevelInSVCProbe(1024),
                HELPER.getSuggestedTimeoutLevelInSVCProbe(2048), HELPER.getSuggestedTimeoutLevelInSVCProbe(2049)));
        });
        // 4 is the top level, so the next level stays 4.
        withLevel("4", () -> assertEquals(4, HELPER.getNextTimeoutLevel()));
        // A value that is not a number reads as level 0.
        withLevel("x", () -> assertEquals(0, HELPER.getCurrentTimeoutLevel()));
        // reading the configured level leaves no file open
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++) {
            HELPER.getCurrentTimeoutLevel();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    void refusesFabricAddsUntilTheHostIsRestarted() throws Exception {
        // While a host restart is required, fabric adds return 7001 and nothing is listed; the
        // flag is cleared in finally so later adds work again.
        HELPER.requireISDRestart();
        try {
            assertEquals(7001, add("fabric", FAB));
            assertEquals(List.of(), AddListRemoveCimTest.list(null, null, null, null, null, null));
        } finally {
            HELPER.norequireISDRestart();
        }
        assertEquals(4, add("fabric", FAB));
        assertEquals(4, remove("fabric", FAB));
    }
}
