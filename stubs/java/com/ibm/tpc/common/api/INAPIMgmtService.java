// Stand-in for the storage server's native-interface data source management service (outside code not available here).
package com.ibm.tpc.common.api;

import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.ibm.tpc.common.api.napi.SSHKey;

import java.util.ArrayList;

public interface INAPIMgmtService {
    String[] addNAPIs(NAPI[] napis) throws TPCServerException, TPCRemoteException;

    void deleteNAPIs(String[] napiIps) throws TPCServerException, TPCRemoteException;

    NAPI[] getNAPIs() throws TPCServerException, TPCRemoteException;

    String[] getNAPIIDs() throws TPCServerException, TPCRemoteException;

    /** Each entry is {device type, device id}. */
    ArrayList<String[]> getNAPItoDevices(String napiIp) throws TPCServerException, TPCRemoteException;

    SSConnectionInfoStatus[] testSSConnection(NAPI[] napis) throws TPCServerException, TPCRemoteException;

    TPCAsyncResult discoverDevicesFromNAPI(NAPI[] napis) throws TPCServerException, TPCRemoteException;

    /** Returns the path under which the server stored the key. */
    String uploadSSHKey(SSHKey key) throws TPCServerException, TPCRemoteException;

    String removeSSHKey(String keyPathOnServer) throws TPCServerException, TPCRemoteException;
}
