/*
 * Reads the seeded resource cache through ResourceDBUtils. It finds the server and database access
 * points and the credentials, address and farm each one gives, then finds devices by serial, name,
 * source token or WWN and resources by relationship. Device lookups that find nothing throw.
 * getResourceByPropertySubValue returns an empty array for no match and null for a filter the
 * cache cannot parse. getRelatedRIs returns null when there is no such relationship. The tests
 * only read, so seeded counts hold across them.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import host.Host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResourceDBUtilsTest {

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    @Test
    void accessPointsGiveTheirCredentialsAddressAndFarm() throws Exception {
        ResourceInstance[] servers = ResourceDBUtils.getTPCRSAPs();
        // Exactly one server access point is seeded.
        assertEquals(1, servers.length);
        ResourceInstance rsap = servers[0];
        assertEquals("dbadmin", ResourceDBUtils.getRSAPUsername(rsap));
        assertEquals("db-Pass1", ResourceDBUtils.getRSAPPassword(rsap));
        assertEquals("9550", ResourceDBUtils.getRSAPPort(rsap));
        // The URL combines scheme, IP and port, and the IP and port are read from the same access
        // point.
        assertEquals("https://127.0.0.1:9550", ResourceDBUtils.getRSAPURL(rsap));
        assertEquals("127.0.0.1", ResourceDBUtils.getRSAPIP(rsap));
        // Farm 100 hosts this access point.
        assertEquals(100L, ResourceDBUtils.getFarmOIDByRSAP(rsap));

        ResourceInstance[] dbs = ResourceDBUtils.getTPCDBRSAPs();
        assertEquals(1, dbs.length);
        String dbUrl = ResourceDBUtils.getRSAPURL(dbs[0]);
        // The database name is read from the database access point's URL; it matches the schema
        // name in the connection settings.
        assertEquals("SRVDB", ResourceDBUtils.getTpcDatabbaseName(dbUrl));
        // no farm hosts this access point: the default name
        assertEquals("TPCDB", ResourceDBUtils.getTpcDatabbaseName("jdbc:db2://127.0.0.9:1/OTHER"));

        // an access point without credentials, and a resource without AccessInfo
        ResourceInstance own = ResourceDBUtils.getResourceByPropertySubValue("cimsap", "RemoteServiceAccessPoint",
            "AccessClass")[0];
        assertNull(ResourceDBUtils.getRSAPUsername(own));
        assertNull(ResourceDBUtils.getRSAPPassword(own));
        ResourceInstance device = ResourceDBUtils.getResourceByPropertySubValue("SN-B002", "StorageSubsystem",
            "SerialNumber")[0];
        // Missing credentials give null, but a resource with no AccessInfo at all throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> ResourceDBUtils.getRSAPUsername(device));
        // No farm hosts the device's own access point, so the farm lookup throws.
        assertThrows(Exception.class, () -> ResourceDBUtils.getFarmOIDByRSAP(own));
    }

    @Test
    void devicesAreFoundByTheirPropertiesAndRelationships() throws Exception {
        assertEquals(201L, ResourceDBUtils.getSubsystemOIDBySN("SN-A001"));
        assertEquals(202L, ResourceDBUtils.getSubsystemOIDByRIName("array-own-02"));
        assertEquals(203L, ResourceDBUtils.getSubsystemOIDBySourceTokens("token-c003"));
        assertEquals(301L, ResourceDBUtils.getSwitchOIDByWWN("100000051E0000D4"));
        assertEquals(301L, ResourceDBUtils.getSwitchOIDBySN("SW-D004"));
        // a switch's serial is no subsystem's, and nothing has these values
        assertThrows(Exception.class, () -> ResourceDBUtils.getSubsystemOIDBySN("SW-D004"));
        assertThrows(Exception.class, () -> ResourceDBUtils.getSwitchOIDByWWN("no-such-wwn"));
        assertThrows(Exception.class, () -> ResourceDBUtils.getSubsystemOIDByRIName("no-such-array"));
        assertThrows(Exception.class, () -> ResourceDBUtils.getSubsystemOIDBySourceTokens("no-token"));
        assertEquals(0, ResourceDBUtils.getResourceByPropertySubValue("x", "Farm", "SystemId").length);
        // a filter the cache cannot read is reported as null
        assertNull(ResourceDBUtils.getResourceByPropertySubValue("it's", "Farm", "SystemId"));

        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
        ResourceInstance farm = new DatasourceInventoryUtils().getStorageControlFarm();
        // The third argument limits the result to one resource type; null allows any type, as with
        // the 4 devices the farm federates.
        assertEquals(2, ResourceDBUtils.getRelatedRIs(rcs, farm, "hosts", "RemoteServiceAccessPoint").size());
        assertEquals(4, ResourceDBUtils.getRelatedRIs(rcs, farm, "federates", null).size());
        ResourceInstance rsap = ResourceDBUtils.getTPCRSAPs()[0];
        // A relationship can be followed from either end: "hosts" leads from farm to access point
        // and back.
        assertEquals(farm, ResourceDBUtils.getRelatedRIs(rcs, rsap, "hosts", "Farm").get(0));
        assertEquals(2, ResourceDBUtils.getRelatedRIs(rcs, rsap, "accessedVia", "StorageSubsystem").size());
        // Of the 4 resources reached through this access point, 2 are storage subsystems.
        assertEquals(4, ResourceDBUtils.getRelatedRIs(rcs, rsap, "accessedVia", null).size());
        // No "federates" relationship on an access point gives null, not an empty list.
        assertNull(ResourceDBUtils.getRelatedRIs(rcs, rsap, "federates", null));
    }
}
