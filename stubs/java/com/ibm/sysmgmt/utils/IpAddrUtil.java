// Stand-in for the host's IP address helper (outside code not available here).
package com.ibm.sysmgmt.utils;

import java.util.List;

public final class IpAddrUtil {

    private IpAddrUtil() {
    }

    /** The address in the form the host manages, or null when it is not a usable address. */
    public static String getManageableIPAddress(String address) {
        throw new UnsupportedOperationException("not yet");
    }

    public static List<String> getPreferredDirectorServerIP() {
        throw new UnsupportedOperationException("not yet");
    }
}
