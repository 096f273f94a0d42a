// Stand-in for the host's IPv6 address helper (outside code not available here).
package com.ibm.director.tpc.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class UtilityIPv6Tool {

    private UtilityIPv6Tool() {
    }

    /** True for an IPv6 literal without brackets; the JDK parses text with ':' as one, without DNS. */
    public static boolean isLegalIPV6Address(String address) {
        if (address == null || address.indexOf(':') < 0 || address.startsWith("[")) {
            return false;
        }
        try {
            InetAddress.getByName(address);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
