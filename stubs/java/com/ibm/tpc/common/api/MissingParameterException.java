// Stand-in for the storage server API's checked "missing parameter" exception (outside code not available here).
package com.ibm.tpc.common.api;

public class MissingParameterException extends Exception {
    public MissingParameterException(String message) {
        super(message);
    }
}
