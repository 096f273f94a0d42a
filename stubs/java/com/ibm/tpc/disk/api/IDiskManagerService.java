// Stand-in for the storage server's disk manager service (outside code not available here).
package com.ibm.tpc.disk.api;

import com.ibm.tpc.common.api.ICIMOMMgmtService;
import com.ibm.tpc.common.api.IJobMgmtService;
import com.ibm.tpc.common.api.INAPIMgmtService;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCServerException;

import java.util.HashMap;
import java.util.Map;

public interface IDiskManagerService extends ICIMOMMgmtService, INAPIMgmtService, IJobMgmtService {
    DiskVersion getAPIVersion() throws TPCServerException, TPCRemoteException;

    TPCAsyncResult probeStorageSubsystems(String[] subsystemIds, int collectionType)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    /** May throw TPCRuntimeException while the server is busy with the subsystems. */
    TPCResult[] deleteStorageSubsystems(String[] subsystemIds);

    String[] getStorageSubsystems(Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    HashMap<String, Object>[] getStorageSubsystemAttributes(String[] subsystemIds, String[] attributeNames)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getStoragePoolsForSubsystem(String subsystemId, Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getStorageVolumesForPool(String poolId, Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getPhysicalVolumesForSubsystem(String subsystemId, Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;
}
