// Stand-in for the storage server's fabric manager API version (outside code not available here).
package com.ibm.tpc.fabric.api;

public class FabricVersion {
    private static final String LOCAL_VERSION = "1.0";

    private String version;
    private boolean compatible;

    /** The server's API version; it is compatible when its major number is the local one's. */
    public FabricVersion(String version) {
        this.version = version;
        this.compatible = version != null && version.split("\\.")[0].equals(LOCAL_VERSION.split("\\.")[0]);
    }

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
