// Stand-in for the storage server's CIM agent management service (outside code not available here).
package com.ibm.tpc.common.api;

import java.util.ArrayList;

public interface ICIMOMMgmtService {
    String[] addCIMOMs(CIMOM[] cimoms) throws TPCServerException, TPCRemoteException;

    void deleteCIMOMs(String[] cimomUrls) throws TPCServerException, TPCRemoteException;

    CIMOM[] getCIMOMs() throws TPCServerException, TPCRemoteException;

    String[] getCIMOMIDs() throws TPCServerException, TPCRemoteException;

    /** Each entry is {device type, device id}. */
    ArrayList<String[]> getCIMOMtoDevices(String cimomUrl) throws TPCServerException, TPCRemoteException;

    CIMOMConnectionStatus[] testCIMOMConnection(CIMOM[] cimoms) throws TPCServerException, TPCRemoteException;

    TPCAsyncResult discoverDevicesFromCIMOM(String[] cimomUrls)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;
}
