// Stand-in for the host's IPv6 address helper (outside code not available here).
package com.ibm.director.tpc.common;

public final class UtilityIPv6Tool {

    private UtilityIPv6Tool() {
    }

    /**
     * True for an IPv6 literal without brackets: eight groups of 1-4 hex digits split by ':', or
     * fewer with one "::"; the last two groups may be a dotted IPv4 address; an optional "%zone".
     */
    public static boolean isLegalIPV6Address(String address) {
        if (address == null) {
            return false;
        }
        String a = address;
        int zone = a.indexOf('%');
        if (zone >= 0) {
            if (!a.substring(zone + 1).matches("[A-Za-z0-9_.\\-]+")) {
                return false;
            }
            a = a.substring(0, zone);
        }
        int gap = a.indexOf("::");
        if (gap >= 0 && a.indexOf("::", gap + 1) >= 0) {
            return false;
        }
        int groups = 0;
        String[] parts = (gap >= 0 ? a.substring(0, gap) + ":" + a.substring(gap + 2) : a).split(":", -1);
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.isEmpty()) {
                // only the ends next to "::" may be empty
                if (gap >= 0 && ((i == 0 && gap == 0) || (i == parts.length - 1 && gap == a.length() - 2))) {
                    continue;
                }
                return false;
            }
            if (i == parts.length - 1 && p.indexOf('.') >= 0) {
                if (!isIPv4(p)) {
                    return false;
                }
                groups += 2;
            } else if (p.matches("[0-9A-Fa-f]{1,4}")) {
                groups++;
            } else {
                return false;
            }
        }
        return gap >= 0 ? groups <= 7 : groups == 8;
    }

    private static boolean isIPv4(String s) {
        String[] q = s.split("\\.", -1);
        if (q.length != 4) {
            return false;
        }
        for (String n : q) {
            if (!n.matches("[0-9]{1,3}") || Integer.parseInt(n) > 255) {
                return false;
            }
        }
        return true;
    }
}
