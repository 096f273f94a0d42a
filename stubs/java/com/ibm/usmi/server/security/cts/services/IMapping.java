// Stand-in for a source-to-target identity mapping of the credential store (outside code not available here).
package com.ibm.usmi.server.security.cts.services;

public interface IMapping {

    String getMappingId();

    IIdentity getSourceUserIdentity();

    IIdentity getTargetUserIdentity();
}
