/*
 * Walks the sample fabric with TpcFabricScaleChecker's static discover methods after the fabric
 * agent FAB is added. It checks fabrics, switches, ports per switch, connected ports, zone sets,
 * zones and zone members, each returned as a String array. The single test changes the fabric
 * inventory step by step, so its assertions depend on their order. It ends by removing the agent
 * and then the fabric's switches.
 */
package com.ibm.director.services.etpc.datasource.common;

import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.FAB;
import static com.ibm.director.services.etpc.datasource.common.AddListRemoveCimTest.add;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllPortsConnected;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllPortsForSwitch;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllPortsInZone;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllSwitches;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllZoneSets;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverAllZones;
import static com.ibm.director.services.etpc.datasource.common.TpcFabricScaleChecker.discoverFabrics;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The fabric scale checker over the sample fabric. */
class TpcFabricScaleCheckerTest {

    /**
     * In the sample data the fabric's WWN is the same as the first switch's.
     */
    static final String FABRIC = "100000051E0F0001", SW1 = "100000051E0F0001", SW2 = "100000051E0F0002";

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    /**
     * Arrays become lists for assertEquals, while null stays null because "no fabric known" and
     * "none found" give different answers.
     */
    static List<String> listOrNull(String[] array) {
        return array == null ? null : Arrays.asList(array);
    }

    @Test
    void walksTheSampleFabric() throws Exception {
        IFabricManagerService f = AddListRemoveCimTest.fabric();
        // no fabric known: null, not an empty list
        assertNull(discoverFabrics(f));
        assertEquals(4, add("fabric", FAB));

        assertEquals(List.of(FABRIC), listOrNull(discoverFabrics(f)));
        assertEquals(List.of(SW1, SW2), listOrNull(discoverAllSwitches(FABRIC, null, f)));
        assertEquals(List.of("200100051E0F0001", "200200051E0F0001", "200300051E0F0001", "200400051E0F0001"),
            listOrNull(discoverAllPortsForSwitch(SW1, null, f)));
        // Port 3 of the first switch links to port 3 of the second; port 4 has no link and gives
        // an empty list.
        assertEquals(List.of("200300051E0F0002"), listOrNull(discoverAllPortsConnected("200300051E0F0001", f)));
        assertEquals(List.of(), listOrNull(discoverAllPortsConnected("200400051E0F0001", f)));
        assertEquals(List.of("zs_prod", "zs_test"), listOrNull(discoverAllZoneSets(FABRIC, false, f)));
        // With the flag set only zs_prod comes back; cleared, both sets do.
        assertEquals(List.of("zs_prod"), listOrNull(discoverAllZoneSets(FABRIC, true, f)));
        assertEquals(List.of("z_host1", "z_tape"), listOrNull(discoverAllZones(FABRIC, "zs_test", false, f)));
        // With the flag set, zs_test gives no zones.
        assertEquals(List.of(), listOrNull(discoverAllZones(FABRIC, "zs_test", true, f)));
        assertEquals(List.of("10000000C9A1B201", "500123480140A101"), listOrNull(discoverAllPortsInZone(FABRIC, "z_host1", true, f)));
        // members given as domain,port are only looked at: no port WWNs come back
        assertEquals(List.of(), listOrNull(discoverAllPortsInZone(FABRIC, "z_tape", false, f)));
        // A fabric WWN that does not exist throws InvalidParameterException instead of returning
        // null.
        assertThrows(InvalidParameterException.class, () -> discoverAllSwitches("100000051E0FFFFF", null, f));

        // without its agent the fabric is no longer detectable, and is left out until it is removed
        TPCAPIProxyImpl.removeCIMOM(f, "https://127.0.0.31:5989");
        // With the agent removed, the fabric is still known but no longer detectable, so the
        // result is empty instead of null.
        assertEquals(List.of(), listOrNull(discoverFabrics(f)));
        TPCAPIProxyImpl.removeFabricMissingDevices(f, new ArrayList<String>(List.of(SW1, SW2)));
        // Removing both switches as missing devices removes the fabric too, back to null, and
        // leaves no SNMP agents.
        assertNull(discoverFabrics(f));
        assertEquals(0, f.getSNMPAgents().length);
    }
}
