/*
 * Looks up OIDs, resource IDs and OIDs inside a subsystem in the host database seeded from the SQL
 * file. queryUSMiOID splits a subsystem key on '+' into four fields, matches other types on their
 * whole key, and returns null when nothing matches. queryNimitzOID searches one subsystem's OID by
 * id, kind, name and type, and returns -1 when nothing is found.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.Host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rows: stubs/hostdb.sql. */
class USMIDBManagerTest {

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    @Test
    void looksUpOidGuidAndPoolInTheHostDatabase() {
        // The key splits into three fields plus the serial number.
        assertEquals(1001, USMIDBManager.queryUSMiOID("ACME+9101+M1+0000020064A0B1C2", "StorageSubsystem").getOid());
        assertEquals("4F2A8C1E6B3D4A7F9E0C2B5D8A1F3E01", USMIDBManager.queryResourceIDByOID(1001, "StorageSubsystem"));
        assertEquals(2002, USMIDBManager.queryNimitzOID("1", "pool", "pool1", "StoragePool", 1001));
    }

    @Test
    void usmiOidSplitsSubsystemKeysAndMatchesOtherTypesOnTheirKey() {
        // only the first three '+' split: the rest stays in the serial number
        assertEquals(1002, USMIDBManager.queryUSMiOID("ACME+9102+114+MX+7800421", "StorageSubsystem").getOid());
        // A key of only three fields gives null, and so does a key that matches no row.
        assertNull(USMIDBManager.queryUSMiOID("ACME+9101+M1", "StorageSubsystem"));
        assertNull(USMIDBManager.queryUSMiOID("ACME+9101+M9+0000020064A0B1C2", "StorageSubsystem"));
        // Fabrics and zone members match on the whole key.
        assertEquals(6001, USMIDBManager.queryUSMiOID("100000051E0A1B2C", "Fabric").getOid());
        assertEquals(8301, USMIDBManager.queryUSMiOID("500123480140A1B2", "ZoneMember").getOid());
    }

    @Test
    void nimitzOidLooksOnlyInTheGivenSubsystem() {
        assertEquals(3003, USMIDBManager.queryNimitzOID("0", "vdisk", "vol0", "StorageVolume", 1002));
        assertEquals(4003, USMIDBManager.queryNimitzOID("0", "drive", "Drive 0", "DiskDrive", 1002));
        // A null name still finds the row by id and kind.
        assertEquals(4004, USMIDBManager.queryNimitzOID("3", "mdisk", null, "DiskDrive", 1001));
        // The subsystem type gives back the subsystem OID that was passed, 77 here.
        assertEquals(77, USMIDBManager.queryNimitzOID("0", "system", "s", "StorageSubsystem", 77));
        // pool1 exists under subsystem 1001 (OID 2002) but not under 1002, hence -1.
        assertEquals(-1, USMIDBManager.queryNimitzOID("1", "pool", "pool1", "StoragePool", 1002));
    }

    @Test
    void unknownTypesAndOidsGiveNoAnswer() {
        assertNull(USMIDBManager.queryUSMiOID("127.0.0.1", "Host"));
        // OID 4001 gives no resource ID under StorageVolume, and none for a type that is not
        // handled.
        assertNull(USMIDBManager.queryResourceIDByOID(4001, "StorageVolume"));
        assertNull(USMIDBManager.queryResourceIDByOID(4001, "Host"));
        assertEquals(-1, USMIDBManager.queryNimitzOID("0", "drive", "disk0", "Host", 1001));
    }
}
