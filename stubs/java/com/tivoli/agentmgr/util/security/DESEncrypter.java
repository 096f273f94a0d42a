// Stand-in for the agent manager's password decrypter (outside code not available here).
package com.tivoli.agentmgr.util.security;

public final class DESEncrypter {

    private DESEncrypter() {
    }

    /** Decrypts Base64 text. */
    public static String decrypt(String encrypted) throws Exception {
        throw new UnsupportedOperationException("not yet");
    }
}
