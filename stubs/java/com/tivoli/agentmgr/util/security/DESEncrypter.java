// Stand-in for the agent manager's password decrypter (outside code not available here): DES with
// a key of this stand-in's own.
package com.tivoli.agentmgr.util.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DESEncrypter {

    private static final byte[] KEY = "stand-in".getBytes(StandardCharsets.US_ASCII);

    private DESEncrypter() {
    }

    /** Decrypts Base64 text. */
    public static String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
    }
}
