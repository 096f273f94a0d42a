// Stand-in for an identity of the credential store (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

public interface IIdentity {

    String getIdentityId();

    String getUserPrincipal();

    ICredential getCredential();
}
