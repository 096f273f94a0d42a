// Stand-in for the storage server's job (asynchronous call) result (outside code not available here).
package com.ibm.tpc.common.api;

public class TPCAsyncResult {
    private long jobId;
    private int status;
    private int rc;
    private String message;
    private Exception returnException;
    private Object[] results;
    private TPCAsyncResult[] subJobResults;

    public TPCAsyncResult(long jobId, int status, String message) {
        this.jobId = jobId;
        this.status = status;
        this.message = message;
    }

    public long getJobId() {
        return jobId;
    }

    public int getStatus() {
        return status;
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

    public Object[] getResults() {
        return results;
    }

    public TPCAsyncResult[] getSubJobResults() {
        return subJobResults;
    }
}
