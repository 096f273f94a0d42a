// Storage server stand-in: its fabric manager service (stands in for the server's remote
// IFabricManagerService), over the one StorageServer.
package host.server;

import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.CIMOMConnectionStatus;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCResult;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.fabric.api.FabricVersion;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.ibm.tpc.fabric.api.SNMPAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FabricService implements IFabricManagerService {

    private final StorageServer server;

    FabricService(StorageServer server) {
        this.server = server;
    }

    public FabricVersion getAPIVersion() {
        return new FabricVersion(StorageServer.API_VERSION);
    }

    public String[] addCIMOMs(CIMOM[] cimoms) throws TPCServerException, TPCRemoteException {
        return server.addCIMOMs(cimoms);
    }

    public void deleteCIMOMs(String[] cimomUrls) throws TPCServerException, TPCRemoteException {
        server.deleteCIMOMs(cimomUrls);
    }

    public CIMOM[] getCIMOMs() throws TPCServerException, TPCRemoteException {
        return server.getCIMOMs();
    }

    public String[] getCIMOMIDs() throws TPCServerException, TPCRemoteException {
        return server.getCIMOMIDs();
    }

    public ArrayList<String[]> getCIMOMtoDevices(String cimomUrl) throws TPCServerException, TPCRemoteException {
        return server.getCIMOMtoDevices(cimomUrl);
    }

    public CIMOMConnectionStatus[] testCIMOMConnection(CIMOM[] cimoms) throws TPCServerException, TPCRemoteException {
        return server.testCIMOMConnection(cimoms);
    }

    public TPCAsyncResult discoverDevicesFromCIMOM(String[] cimomUrls)
            throws TPCServerException, TPCRemoteException, InvalidParameterException, MissingParameterException {
        return server.discoverDevicesFromCIMOM(cimomUrls);
    }

    public TPCAsyncResult waitForJobToComplete(long jobId) throws TPCRemoteException {
        return server.waitForJobToComplete(jobId);
    }

    public String[] addSNMPAgents(SNMPAgent[] agents) { throw new UnsupportedOperationException("not yet"); }

    public SNMPAgent[] getSNMPAgents() { throw new UnsupportedOperationException("not yet"); }

    public void deleteSNMPAgents(String[] agentIds) { throw new UnsupportedOperationException("not yet"); }

    public TPCAsyncResult discoverSNMPAgents(String[] ipAddresses, String[] seedAddresses, String community, String userId,
            String password, String runOutOfBand, String runIPWalk) { throw new UnsupportedOperationException("not yet"); }

    public String getFabricWWNForSwitchWWN(String switchWWN) { throw new UnsupportedOperationException("not yet"); }

    public String getMissingFabricWWNForSwitchWWN(String switchWWN) { throw new UnsupportedOperationException("not yet"); }

    public TPCResult[] removeFabricMissingDevices(String[] fabricWWNs) { throw new UnsupportedOperationException("not yet"); }

    public TPCAsyncResult probeFabrics(String[] fabricWWNs) { throw new UnsupportedOperationException("not yet"); }

    public TPCAsyncResult probeZoning(String fabricWWN) { throw new UnsupportedOperationException("not yet"); }

    /** No fabric is probed yet, so there is none. */
    public String[] getFabrics(Map<String, Object> filter) {
        return new String[0];
    }

    public HashMap<String, Object>[] getFabricAttributes(String[] fabricIds, String[] attributeNames) { throw new UnsupportedOperationException("not yet"); }

    public String[] getSwitches(String fabricId, Map<String, Object> filter) { throw new UnsupportedOperationException("not yet"); }

    public HashMap<String, Object>[] getSwitchAttributes(String[] switchIds, String[] attributeNames) { throw new UnsupportedOperationException("not yet"); }

    public String[] getPortsForSwitch(String switchId, Map<String, Object> filter) { throw new UnsupportedOperationException("not yet"); }

    public String[] getPortsConnectedTo(String portWWN) { throw new UnsupportedOperationException("not yet"); }

    public String[] getZoneSets(String fabricId, boolean active) { throw new UnsupportedOperationException("not yet"); }

    public String[] getZones(String fabricId, String zoneSetName, boolean active) { throw new UnsupportedOperationException("not yet"); }

    public boolean verifyZone(String fabricId, String zoneName) { throw new UnsupportedOperationException("not yet"); }

    public String[] getPortsInZone(String fabricId, String zoneName, boolean active) { throw new UnsupportedOperationException("not yet"); }

    public HashMap<String, Object>[] getZoneMembers(String fabricId, String zoneName, boolean active) { throw new UnsupportedOperationException("not yet"); }
}
