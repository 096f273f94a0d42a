// Stand-in for the host's extended discovery (inventory) service (outside code not available here).
package com.ibm.usmi.services.discovery;

public interface IExtendedDiscoveryService {
}
