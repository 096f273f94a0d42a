// Stand-in for the storage server's subsystem credential states (outside code not available here).
package com.ibm.tpc.common.api;

public enum SubsystemCredentialStatus {
    UNKNOWN
}
