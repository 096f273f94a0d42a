// Stand-in for the storage server's checked "remote communication error" exception (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCRemoteException extends Exception {
    private final TPCMessage tpcMessage;

    public TPCRemoteException(TPCMessage tpcMessage) {
        super(tpcMessage.toString());
        this.tpcMessage = tpcMessage;
    }

    public TPCMessage getTPCMessage() {
        return tpcMessage;
    }
}
