// Stand-in for a credential of the credential store (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

public interface ICredential {

    /** 1: password, 2: RSA key file. */
    int getCredentialType();
}
