// Stand-in for the storage server's storage subsystem connection test result (outside code not available here).
// The constant name is the status text the callers map to an error code.
package com.ibm.tpc.common.api.napi;

public enum SSConnectionInfoStatus {
    SUCCESS,
    AUTHFAILED,
    NOConnection,
    INVALID_PRIVATE_KEY_LOCATION,
    MISSINGPASSPHRASE,
    WRONGPASSPHRASE;

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public int toID() {
        return ordinal();
    }
}
