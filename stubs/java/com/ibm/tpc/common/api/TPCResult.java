// Stand-in for the storage server's synchronous call result (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCResult {
    private int rc;
    private String message;
    private Exception returnException;
    private TPCResult[] subResults;

    public TPCResult(int rc, String message) {
        this.rc = rc;
        this.message = message;
    }

    public int getRc() {
        return rc;
    }

    public String getMessage() {
        return message;
    }

    public Exception getReturnException() {
        return returnException;
    }

    public TPCResult[] getSubResults() {
        return subResults;
    }
}
