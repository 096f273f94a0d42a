/*
 * Tests the SVC data source register in two ways: it reads the encryption method reported for
 * private key files, and it adds an SVC with an SSH key through the shared AddDataSourceRegister.
 * The add test runs between Host.start and Host.stop, and its steps must stay in order. First come
 * failed adds with a missing or a wrong passphrase, then a successful add, then lookups by
 * address, then a read of the saved credentials and the copied key, and last the removal. Each
 * check depends on the register state that the earlier steps left behind.
 */
package com.ibm.director.services.etpc.datasource.napi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.services.etpc.datasource.common.AddDataSourceRegister;
import com.ibm.director.services.etpc.datasource.common.CredentialUtility;
import com.ibm.director.services.etpc.datasource.common.eTPCException;

import host.Host;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The SVC key checks, and the credentials an SVC add saves. */
class SVCDataSourceRegisterTest {

    /**
     * The address the add test registers; the credential URL and the name of the copied key file
     * are both built from it.
     */
    static final String SVC = "127.0.0.21";

    @Test
    void keyFileEncryptionMethod() throws Exception {
        // The expected strings differ in case and form between PEM and PPK keys, so each must
        // match exactly as returned; an unencrypted PEM gives none.
        assertEquals("none", SVCDataSourceRegister.getKeyFileEncrpytionMethod("stubs/keys/svc-admin.pem"));
        assertEquals("AES-128-CBC", SVCDataSourceRegister.getKeyFileEncrpytionMethod("stubs/keys/svc-admin-enc.pem"));
        assertEquals("aes256-cbc", SVCDataSourceRegister.getKeyFileEncrpytionMethod("stubs/keys/svc-admin.ppk"));
        // A path that does not exist must throw FileNotFoundException rather than return a method
        // name.
        assertThrows(FileNotFoundException.class,
            () -> SVCDataSourceRegister.getKeyFileEncrpytionMethod("stubs/keys/none"));
    }

    /**
     * Adds the SVC through the shared register; only the key file and passphrase vary between
     * calls, and the key path is made absolute from the working directory.
     */
    static int add(String key, String passphrase) throws eTPCException {
        return AddDataSourceRegister.getInstance().addDataSource("svc", SVC, null, null, null, null, null,
            new File(key).getAbsolutePath(), passphrase, "svc6", null, Host.context());
    }

    /**
     * Requires the call to throw eTPCException and returns its error code, so callers can compare
     * codes directly.
     */
    static int code(Executable call) {
        return assertThrows(eTPCException.class, call).getErrorcode();
    }

    @Test
    void encryptedKeyNeedsItsPassphraseAndIsSavedAsCredential() throws Exception {
        String key = "stubs/keys/svc-admin.ppk";
        // The register is used only after Host.start; the finally block stops the host even when
        // an assertion fails.
        Host.start();
        try {
            SVCDataSourceRegister svc = SVCDataSourceRegister.getInstance();
            // The key reported as aes256-cbc above is refused with code 1006 when no passphrase is
            // given, and with 1012 when the passphrase is wrong.
            assertEquals(1006, code(() -> add(key, null)));
            assertEquals(1012, code(() -> add(key, "wrong")));
            // Neither failed add may leave the SVC registered.
            assertFalse(svc.checkNAPIExistence(SVC));
            // With the right passphrase, the add returns 4.
            assertEquals(4, add(key, "keypass1"));
            // A leading space in the address still finds the registered SVC.
            assertTrue(svc.checkNAPIExistence(" " + SVC));
            assertFalse(svc.checkNAPIExistence("127.0.0.29"));
            // An address with an octet above 255 gives false rather than an exception.
            assertFalse(svc.checkNAPIExistence("300.1.2.3"));

            // Credentials are kept under the address as an http URL on port 22 and are read here
            // with type 2.
            Map<String, String> cred = CredentialUtility.getCredentials("http://" + SVC + ":22/", 2);
            assertEquals("admin", cred.get(CredentialUtility.CRED_UID));
            assertEquals("keypass1", cred.get(CredentialUtility.CRED_PASSPHRASE));
            String copy = cred.get(CredentialUtility.CRED_KEYFILE);
            File root = new File(System.getProperty("twg.directory.root"));
            assertEquals(new File(root, "data/admin_PRIVATE_127_0_0_21").getPath(), copy);
            // The copy must hold the same bytes as the original key file.
            assertArrayEquals(Files.readAllBytes(Paths.get(key)), Files.readAllBytes(Paths.get(copy)));

            // removeSVC returns 0 here, and afterwards the lookup no longer finds the SVC.
            assertEquals(0, svc.removeSVC(SVC));
            assertFalse(svc.checkNAPIExistence(SVC));
        } finally {
            Host.stop();
        }
    }
}
