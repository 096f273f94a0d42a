/*
 * Checks MepUtils on the seeded resource cache: finding a device's resource instance and access
 * points, and deleting devices by OID. A device is only deleted when it is reached through the
 * farm's access point alone. A device that also has its own access point is kept but loses its
 * link to the farm's access point and to the farm. Services come from DataSourceActivator after
 * Host.start.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import host.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MepUtilsTest {

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    /** The next Host.start() reloads the seed, so the deleted devices are back for other tests. */
    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    @Test
    void deletesOnlyDevicesReachedThroughTheFarmsAccessPoint() throws Exception {
        IManageableElementService elements = DataSourceActivator.getInstance().getElementService();
        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
        // Seeded device 203 has two access points, the farm's and its own.
        IManageableElement both = elements.getByID(203);
        ResourceInstance bothRI = MepUtils.getMepRIbyResourceInstance(both);
        assertEquals("array-both-03", bothRI.getProperty("Name").getValue());
        assertEquals(2, MepUtils.getServiceAccessPoints(bothRI).size());
        // A null resource gives an empty list instead of an exception.
        assertTrue(MepUtils.getServiceAccessPoints(null).isEmpty());

        // 201 (0xc9): the farm's access point and SSH only; 202: its own; 203: both; 0x3e7: none
        MepUtils.deleteMepsByOIDs(Arrays.asList("0xc9", "ca", "0xcb", "0x3e7"));
        assertNull(elements.getByID(201));
        assertNotNull(elements.getByID(202));
        assertNotNull(elements.getByID(203));
        // the kept device that shared the farm's access point lost that link and the farm's
        List<ResourceInstance> left = MepUtils.getServiceAccessPoints(bothRI);
        assertEquals(1, left.size());
        assertEquals("rsap-cim1", left.get(0).getGuid());
        // The farm still federates the 2 devices that were not deleted.
        assertEquals(2, rcs.getRelatedResources(new DatasourceInventoryUtils().getStorageControlFarm(),
            "federates", null).length);
    }
}
