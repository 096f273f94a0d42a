// Stand-ins for the host's discovery and extended discovery services: the plug-in only tracks
// them, so they are registered and offer nothing. Two classes, since the plug-in routes a service
// by its first matching interface.
package host.services;

import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;

public final class DiscoveryServices {

    private DiscoveryServices() {
    }

    public static class Discovery implements IDiscoveryService {
    }

    public static class ExtendedDiscovery implements IExtendedDiscoveryService {
    }
}
