/*
 * Checks that CredentialUtility keeps credentials per access point URL and per type. Type 1 is a
 * user and password saved with three arguments, and type 2 is a user, key file and passphrase
 * saved with four. getCredentials returns a map keyed by the CRED_ constants, or null when that
 * type was never saved. Removing one type keeps the other, and the URL's auth registries in the
 * CTS service stay until both are gone. Each test removes what it saved, because both tests share
 * the same URL.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CredentialUtilityTest {

    private static final String AI = "https://127.0.0.7:5989";

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Host.stop();
    }

    @Test
    void savesReadsAndRemovesBothCredentialTypes() throws Exception {
        // Nothing has been saved yet, so the result is null rather than an empty map.
        assertNull(CredentialUtility.getCredentials(AI, 1));
        assertTrue(CredentialUtility.saveCredential(AI, "admin", "secret"));
        assertTrue(CredentialUtility.saveCredential(AI, "svcuser", "/keys/id_rsa", "phrase"));
        assertEquals(Map.of(CredentialUtility.CRED_UID, "admin", CredentialUtility.CRED_PWD, "secret"),
            CredentialUtility.getCredentials(AI, 1));
        assertEquals(Map.of(CredentialUtility.CRED_UID, "svcuser", CredentialUtility.CRED_KEYFILE, "/keys/id_rsa",
            CredentialUtility.CRED_PASSPHRASE, "phrase"), CredentialUtility.getCredentials(AI, 2));
        // another access point's credentials are its own; a type that was not saved is none
        assertEquals("dbadmin", CredentialUtility.getCredentials("https://127.0.0.1:9550", 1).get(CredentialUtility.CRED_UID));
        assertNull(CredentialUtility.getCredentials(AI, 3));

        // removing one type keeps the other, and the auth registries it uses
        assertTrue(CredentialUtility.removeCredentials(AI, 1));
        assertNull(CredentialUtility.getCredentials(AI, 1));
        assertEquals("svcuser", CredentialUtility.getCredentials(AI, 2).get(CredentialUtility.CRED_UID));
        assertFalse(DataSourceActivator.getInstance().getCTSService().getAllAuthRegistriesByTargetService(AI).isEmpty());
        assertTrue(CredentialUtility.removeCredentials(AI, 2));
        assertNull(CredentialUtility.getCredentials(AI, 2));
        assertTrue(DataSourceActivator.getInstance().getCTSService().getAllAuthRegistriesByTargetService(AI).isEmpty());
        // Removing a type that is already gone still returns true.
        assertTrue(CredentialUtility.removeCredentials(AI, 2));
    }

    @Test
    void keyFileWithoutPassphraseIsReadWithoutOne() {
        // With an empty passphrase, the map read back has no passphrase key at all, rather than an
        // empty value.
        assertTrue(CredentialUtility.saveCredential(AI, "svcuser", "/keys/id_rsa", ""));
        Map<String, String> read = CredentialUtility.getCredentials(AI, 2);
        assertEquals("/keys/id_rsa", read.get(CredentialUtility.CRED_KEYFILE));
        assertFalse(read.containsKey(CredentialUtility.CRED_PASSPHRASE));
        assertTrue(CredentialUtility.removeCredentials(AI, 2));
    }
}
