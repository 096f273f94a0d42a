/*
 * Checks that DatasourceInventoryUtils finds the storage control farm, runs its inventory, and
 * maps host names to the farm's system ID. The host is started and stopped around each test rather
 * than once for all, because the last test deletes the farm element. The inventory call returns a
 * code, 4 when the job ran and 6003 when there is no farm, instead of throwing.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import host.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatasourceInventoryUtilsTest {

    @BeforeEach
    void start() throws Exception {
        Host.start();
    }

    @AfterEach
    void stop() throws Exception {
        Host.stop();
    }

    @Test
    void farmInventoryRunsTheInventoryJobOnTheFarm() {
        DatasourceInventoryUtils utils = new DatasourceInventoryUtils();
        assertEquals(4, utils.getFarmInventory());
        ResourceInstance farm = utils.getStorageControlFarm();
        // The farm's Guid is read from the ResourceInstance's "Guid" property.
        assertEquals("farm-sc", farm.getProperty("Guid").getValue());
        // the inventory task recorded the profile the job asked for
        assertEquals("default.Flex.All", farm.getProperty("InventoryProfile").getValue());
    }

    @Test
    void farmIsFoundByHostNameAndByTheFloatingAddressesOfAnHAServer() {
        DatasourceInventoryUtils utils = new DatasourceInventoryUtils();
        // The full host name comes back as the system ID, and the short name "storagehost" still
        // finds the farm.
        assertEquals("storagehost01", utils.getFarmSystemID("storagehost01"));
        assertEquals("farm-sc", utils.getFarmRIfromHostName("storagehost").getProperty("Guid").getValue());
        // An unknown host gives an empty string from getFarmSystemID but null from
        // getFarmRIfromHostName.
        assertEquals("", utils.getFarmSystemID("otherhost"));
        assertNull(utils.getFarmRIfromHostName("otherhost"));

        // The previous value is saved and restored in the finally block, clearing the property if
        // it was unset, so the HA setting cannot leak into other tests.
        String before = System.getProperty("com.ibm.director.HAEnabled");
        System.setProperty("com.ibm.director.HAEnabled", "true");
        try {
            assertNotNull(utils.getStorageControlFarm());
        } finally {
            if (before == null) {
                System.clearProperty("com.ibm.director.HAEnabled");
            } else {
                System.setProperty("com.ibm.director.HAEnabled", before);
            }
        }
    }

    @Test
    void withoutAFarmTheInventoryReports6003() {
        DatasourceInventoryUtils utils = new DatasourceInventoryUtils();
        // Deleting element 100 removes the farm, as the null result that follows shows.
        DataSourceActivator.getInstance().getElementService().getByID(100).delete();
        assertNull(utils.getStorageControlFarm());
        assertEquals(6003, utils.getFarmInventory());
        // Without a farm, even the known host name maps to an empty system ID.
        assertEquals("", utils.getFarmSystemID("storagehost01"));
    }
}
