// Stand-in for the storage server's job management service (outside code not available here).
package com.ibm.tpc.common.api;

public interface IJobMgmtService {
    TPCAsyncResult waitForJobToComplete(long jobId) throws TPCRemoteException;
}
