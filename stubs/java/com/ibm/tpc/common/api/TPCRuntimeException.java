// Stand-in for the storage server API's unchecked runtime exception (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCRuntimeException extends RuntimeException {
    public TPCRuntimeException(String message) {
        super(message);
    }
}
