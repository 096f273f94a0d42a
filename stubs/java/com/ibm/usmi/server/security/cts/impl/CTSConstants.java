// Stand-in for the credential store's constants (outside code not available here).
package com.ibm.usmi.server.security.cts.impl;

public final class CTSConstants {

    /** Marker stored in place of an absent password. */
    public static final char[] ANY_PASSWORD = "any_password".toCharArray();

    private CTSConstants() {
    }
}
