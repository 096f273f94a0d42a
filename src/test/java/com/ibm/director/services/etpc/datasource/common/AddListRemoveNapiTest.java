/*
 * Tests the dispatcher for devices reached directly. SVC is added with a key file, passphrase and
 * version, while XIV and DS8K are added with a user and password, and the port, protocol and
 * namespace are passed as null. A successful add returns 4, while a successful remove of these
 * categories returns 0. Refusals throw eTPCException with a code. After each test every data
 * source is removed, so each test starts with an empty list whatever the previous one left behind.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.services.etpc.datasource.napi.DS8KDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.SVCDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.XIVDataSourceRegister;

import host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Adding, listing and removing the devices reached directly (svc, xiv, ds8k), the storage network's. */
class AddListRemoveNapiTest {

    static final String SVC = "127.0.0.21", XIV = "127.0.0.22", DS8K = "127.0.0.23";
    /**
     * The key path is resolved against the working directory, so the tests need stubs/keys under
     * the directory they run from.
     */
    static final String KEY = new File("stubs/keys/svc-admin.pem").getAbsolutePath();

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    @AfterEach
    void removeAll() throws Exception {
        // An all-null removal removes every data source, and it runs even after a failed test.
        RemoveDataSourceRegister.getInstance().removeDatasource(null, null, null, null);
    }

    static int add(String category, String ip, String user, String password, String key, String passphrase,
            String version) throws eTPCException {
        return AddDataSourceRegister.getInstance().addDataSource(category, ip, null, null, user, password, null, key,
            passphrase, version, null, Host.context());
    }

    static int code(Executable call) {
        return assertThrows(eTPCException.class, call).getErrorcode();
    }

    /** Each listed data source as category, address, user, version and OIDs. */
    static List<String> list(String category, String version, String ip, String user) throws eTPCException {
        List<String> rows = new ArrayList<String>();
        for (DataSource_Object ds : new ListDataSourceRegister().listDatasource(category, version, ip, null, null,
                null, user, null)) {
            rows.add(ds.getCategory() + " " + ds.getManagementIP() + " " + ds.getUser() + " " + ds.getVersion() + " "
                + ds.getManagedDevicesOID());
        }
        return rows;
    }

    @Test
    void addListAndRemoveEachCategory() throws Exception {
        assertEquals(4, add("xiv", XIV, "xivadmin", "xivpass1", null, null, null));
        // The spaces around the address are trimmed, since the device is later listed as
        // 127.0.0.23.
        assertEquals(4, add("DS8K", " " + DS8K + " ", "ds8kadmin", "ds8kpass1", null, null, null));
        // the device is an SVC 6: versions 4 and 5 are refused by the server, then 6 is tried
        assertEquals(4, add("svc", SVC, null, null, KEY, "", "svc4"));

        String xiv = "xiv 127.0.0.22 xivadmin XIV [0xd4]", ds8k = "ds8k 127.0.0.23 ds8kadmin DS8K [0xd5]";
        // The SVC row has no user, which leaves two spaces in the row, and its version is the svc6
        // reached by the fallback, not the svc4 that was asked for.
        String svc = "svc 127.0.0.21  svc6 [0xd3]";
        assertEquals(List.of(xiv, ds8k, svc), list(null, null, null, null));
        assertEquals(List.of(ds8k), list("ds8k", null, null, null));
        assertEquals(List.of(svc), list(null, null, SVC, null));
        // The user filter ignores case but must match the whole name, so "admin" finds nothing.
        assertEquals(List.of(xiv), list(null, null, null, "XIVADMIN"));
        assertEquals(List.of(), list(null, null, null, "admin"));
        assertEquals(List.of(svc), list(null, "svc6", null, null));
        // The category and version filters apply together, so an XIV with version svc6 matches
        // nothing.
        assertEquals(List.of(), list("xiv", "svc6", null, null));
        assertEquals(1, new ListDataSourceRegister().listDatasource(Long.valueOf(0xd5)).size());
        // The same lister is used twice to check that an earlier listing does not change the
        // result of the next one.
        ListDataSourceRegister lister = new ListDataSourceRegister();
        lister.listDatasource("xiv", null, null, null, null, null, null, null);
        assertEquals(1, lister.listDatasource("ds8k", null, null, null, null, null, null, null).size());

        // Removing these categories returns 0, not the 4 returned for CIM agents.
        assertEquals(0, RemoveDataSourceRegister.getInstance().removeDatasource("xiv", XIV, null, null));
        assertEquals(0, RemoveDataSourceRegister.getInstance().removeDatasource("ds8k", DS8K, null, null));
        assertEquals(0, RemoveDataSourceRegister.getInstance().removeDatasource("svc", SVC, null, null));
        assertEquals(List.of(), list(null, null, null, null));
    }

    @Test
    void refusesWhatCannotBeAdded() throws Exception {
        // The input checks: a blank user gives 4004, an empty password 4005, a blank key file
        // 4010, an address with an octet above 255 gives 4002, and an address where no device
        // answers gives 4007.
        assertEquals(4004, code(() -> add("xiv", XIV, " ", "xivpass1", null, null, null)));
        assertEquals(4005, code(() -> add("ds8k", DS8K, "ds8kadmin", "", null, null, null)));
        assertEquals(4010, code(() -> add("svc", SVC, null, null, " ", null, "svc6")));
        assertEquals(4002, code(() -> add("xiv", "300.1.2.3", "xivadmin", "xivpass1", null, null, null)));
        assertEquals(4007, code(() -> add("ds8k", "127.0.0.29", "ds8kadmin", "ds8kpass1", null, null, null)));
        // An unknown version gives 4000, and a passphrase that does not open the key file gives
        // 3005.
        assertEquals(4000, code(() -> add("svc", SVC, null, null, KEY, null, "svc9")));
        assertEquals(3005, code(() -> add("svc", SVC, null, null, KEY, "secret", "svc6")));
        // the device refuses the password; the data source is not kept
        assertEquals(1002, code(() -> add("xiv", XIV, "xivadmin", "wrong", null, null, null)));
        // None of the refused adds left a data source behind.
        assertEquals(List.of(), list(null, null, null, null));
    }

    @Test
    void refusesAddingTwiceAndRemovingWhatWasNeverAdded() throws Exception {
        // The dispatcher returns -1 for a source that was never added, while each register called
        // directly throws its own code, 1015, 1001 or 1000.
        assertEquals(-1, RemoveDataSourceRegister.getInstance().removeDatasource("xiv", XIV, null, null));
        assertEquals(1015, code(() -> XIVDataSourceRegister.getInstance().removeXIV(XIV)));
        assertEquals(1001, code(() -> DS8KDataSourceRegister.getInstance().removeDS8K(DS8K)));
        assertEquals(1000, code(() -> SVCDataSourceRegister.getInstance().removeSVC(SVC)));

        assertEquals(4, add("xiv", XIV, "xivadmin", "xivpass1", null, null, null));
        assertEquals(4, add("ds8k", DS8K, "ds8kadmin", "ds8kpass1", null, null, null));
        assertEquals(4, add("svc", SVC, null, null, KEY, null, "svc6"));
        // Adding the same address again is refused with 1016, 1014 and 1013, and the refused adds
        // do not add rows, so three remain listed.
        assertEquals(1016, code(() -> add("xiv", XIV, "xivadmin", "xivpass1", null, null, null)));
        assertEquals(1014, code(() -> add("ds8k", DS8K, "ds8kadmin", "ds8kpass1", null, null, null)));
        assertEquals(1013, code(() -> add("svc", SVC, null, null, KEY, null, "svc6")));
        assertEquals(3, list(null, null, null, null).size());
    }
}
