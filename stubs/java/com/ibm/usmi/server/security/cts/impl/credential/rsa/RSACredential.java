// Stand-in for the credential store's RSA key file credential (outside code not available here).
package com.ibm.usmi.server.security.cts.impl.credential.rsa;

import com.ibm.usmi.server.security.cts.services.ICredential;

public class RSACredential implements ICredential {

    private final String keystoreLocation;
    private final char[] keystorePassword;

    public RSACredential(String keystoreLocation, char[] keystorePassword) {
        this.keystoreLocation = keystoreLocation;
        this.keystorePassword = keystorePassword;
    }

    public String getKeystoreLocation() {
        return keystoreLocation;
    }

    public char[] getKeystorePassword() {
        return keystorePassword;
    }

    /** Type 2: RSA. */
    @Override
    public int getCredentialType() {
        return 2;
    }
}
