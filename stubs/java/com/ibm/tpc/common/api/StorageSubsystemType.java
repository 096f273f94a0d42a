// Stand-in for the storage server's storage subsystem kinds (outside code not available here).
package com.ibm.tpc.common.api;

public enum StorageSubsystemType {
    SVC4("SVC 4"),
    SVC5("SVC 5"),
    SVC6_SVC7_1("SVC 6"),
    DS8K("DS8K"),
    XIV("XIV");

    private final String displayName;

    StorageSubsystemType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
