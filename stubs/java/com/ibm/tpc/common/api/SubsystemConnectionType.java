// Stand-in for the storage server's subsystem connection kinds (outside code not available here).
package com.ibm.tpc.common.api;

public enum SubsystemConnectionType {
    UNKNOWN,
    NAPI
}
