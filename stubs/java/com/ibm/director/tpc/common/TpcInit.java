// Stand-in for the host's storage server settings (outside code not available here).
package com.ibm.director.tpc.common;

public final class TpcInit {

    private TpcInit() {
    }

    /** Timeout for calls to the storage server, in milliseconds. */
    public static long getTimeout() {
        return 60000L;
    }
}
