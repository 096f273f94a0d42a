// Stand-in for an auth registry of the credential store (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

public interface IAuthRegistry {

    String getRegistryId();
}
