// Stand-in for the storage server's error message carried by its exceptions (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCMessage {
    private String msgId = "";
    private String[] msgInserts = new String[0];

    public TPCMessage(String msgId, String[] msgInserts) {
        this.msgId = msgId == null ? "" : msgId;
        this.msgInserts = msgInserts == null ? new String[0] : msgInserts;
    }

    public String[] getMsgInserts() {
        return msgInserts;
    }

    @Override
    public String toString() {
        return msgId;
    }
}
