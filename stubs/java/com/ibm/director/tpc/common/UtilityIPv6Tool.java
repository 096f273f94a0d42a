// Stand-in for the host's IPv6 address helper (outside code not available here).
package com.ibm.director.tpc.common;

public final class UtilityIPv6Tool {

    private UtilityIPv6Tool() {
    }

    public static boolean isLegalIPV6Address(String address) {
        throw new UnsupportedOperationException("not yet");
    }
}
