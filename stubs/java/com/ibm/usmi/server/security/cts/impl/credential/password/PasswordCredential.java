// Stand-in for the credential store's password credential (outside code not available here).
package com.ibm.usmi.server.security.cts.impl.credential.password;

import com.ibm.usmi.server.security.cts.services.ICredential;

public class PasswordCredential implements ICredential {

    private final char[] password;

    public PasswordCredential(char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    /** Type 1: password. */
    @Override
    public int getCredentialType() {
        return 1;
    }
}
