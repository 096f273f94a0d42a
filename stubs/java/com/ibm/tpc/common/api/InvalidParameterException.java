// Stand-in for the storage server API's checked "invalid parameter" exception (outside code not available here).
package com.ibm.tpc.common.api;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
