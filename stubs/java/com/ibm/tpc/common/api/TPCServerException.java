// Stand-in for the storage server's checked "server-side error" exception (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCServerException extends Exception {
    private final TPCMessage tpcMessage;

    public TPCServerException(TPCMessage tpcMessage) {
        super(tpcMessage.toString());
        this.tpcMessage = tpcMessage;
    }

    public TPCMessage getTPCMessage() {
        return tpcMessage;
    }
}
