// Stand-in for the storage server's disk manager API version (outside code not available here).
package com.ibm.tpc.disk.api;

public class DiskVersion {
    private static final String LOCAL_VERSION = "1.0";

    private String version;
    private boolean compatible;

    public static String getLocalVersion() {
        return LOCAL_VERSION;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCompatible() {
        return compatible;
    }
}
