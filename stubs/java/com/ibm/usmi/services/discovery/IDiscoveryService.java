// Stand-in for the host's discovery service (outside code not available here).
package com.ibm.usmi.services.discovery;

public interface IDiscoveryService {
}
