// Stand-in for the storage server's CIM agent connection test result (outside code not available here).
// The constant name is the status text the callers map to an error code.
package com.ibm.tpc.common.api;

public enum CIMOMConnectionStatus {
    SUCCESS,
    INVALID_NAMESPACE,
    LOGIN_FAILED,
    REFUSED;

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public int toID() {
        return ordinal();
    }
}
