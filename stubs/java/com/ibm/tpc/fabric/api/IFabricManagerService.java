// Stand-in for the storage server's fabric manager service (outside code not available here).
package com.ibm.tpc.fabric.api;

import com.ibm.tpc.common.api.ICIMOMMgmtService;
import com.ibm.tpc.common.api.IJobMgmtService;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCServerException;

import java.util.HashMap;
import java.util.Map;

public interface IFabricManagerService extends ICIMOMMgmtService, IJobMgmtService, IAgentMgmtService {
    FabricVersion getAPIVersion() throws TPCServerException, TPCRemoteException;

    String getFabricWWNForSwitchWWN(String switchWWN);

    String getMissingFabricWWNForSwitchWWN(String switchWWN) throws TPCServerException, TPCRemoteException;

    TPCResult[] removeFabricMissingDevices(String[] fabricWWNs) throws TPCServerException, TPCRemoteException;

    TPCAsyncResult probeFabrics(String[] fabricWWNs)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    TPCAsyncResult probeZoning(String fabricWWN) throws TPCServerException, TPCRemoteException;

    String[] getFabrics(Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException;

    HashMap<String, Object>[] getFabricAttributes(String[] fabricIds, String[] attributeNames)
            throws TPCServerException, TPCRemoteException;

    String[] getSwitches(String fabricId, Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException;

    HashMap<String, Object>[] getSwitchAttributes(String[] switchIds, String[] attributeNames)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getPortsForSwitch(String switchId, Map<String, Object> filter)
            throws TPCServerException, TPCRemoteException, InvalidParameterException;

    String[] getPortsConnectedTo(String portWWN)
            throws TPCServerException, TPCRemoteException, InvalidParameterException;

    String[] getZoneSets(String fabricId, boolean active)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getZones(String fabricId, String zoneSetName, boolean active)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    boolean verifyZone(String fabricId, String zoneName)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    String[] getPortsInZone(String fabricId, String zoneName, boolean active)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;

    HashMap<String, Object>[] getZoneMembers(String fabricId, String zoneName, boolean active)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException;
}
