// Stand-in for the storage server's SNMP agent management service (outside code not available here).
package com.ibm.tpc.fabric.api;

import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;

public interface IAgentMgmtService {
    String[] addSNMPAgents(SNMPAgent[] agents) throws TPCServerException, TPCRemoteException;

    SNMPAgent[] getSNMPAgents() throws TPCServerException, TPCRemoteException;

    void deleteSNMPAgents(String[] agentIds) throws TPCServerException, TPCRemoteException;

    TPCAsyncResult discoverSNMPAgents(String[] ipAddresses, String[] seedAddresses, String community, String userId,
            String password, String runOutOfBand, String runIPWalk) throws TPCServerException, TPCRemoteException;
}
