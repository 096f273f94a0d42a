// Stand-in for the host's IP address helper (outside code not available here).
package com.ibm.sysmgmt.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IpAddrUtil {

    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";

    private IpAddrUtil() {
    }

    /**
     * The address in the form the host manages (the JDK's text form, an IPv6 address without
     * brackets), a host name resolved to its address; null when the text is no address and no host
     * name that resolves.
     */
    public static String getManageableIPAddress(String address) {
        if (address == null) {
            return null;
        }
        String text = address.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        boolean literal = text.contains(":") || text.matches("[0-9.]+");
        if (text.isEmpty() || (text.matches("[0-9.]+") && !text.matches("(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])(\\.(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])){3}"))
                || (!literal && !text.matches(LABEL + "(\\." + LABEL + ")*"))) {
            return null;
        }
        try {
            return InetAddress.getByName(text).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** This machine's preferred addresses: its host address first, then its other up, non-loopback, non-link-local ones. */
    public static List<String> getPreferredDirectorServerIP() {
        List<String> ips = new ArrayList<String>();
        try {
            ips.add(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            // no host address: only the interfaces' addresses
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
                    String ip = ia.getHostAddress();
                    if (!ia.isLoopbackAddress() && !ia.isLinkLocalAddress() && !ips.contains(ip)) {
                        ips.add(ip);
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to list
        }
        return ips;
    }
}
