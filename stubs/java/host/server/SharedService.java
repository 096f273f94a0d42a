// Storage server stand-in: the CIM agent and job calls that its disk and fabric services share;
// both hand them to the one StorageServer.
package host.server;

import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.CIMOMConnectionStatus;
import com.ibm.tpc.common.api.ICIMOMMgmtService;
import com.ibm.tpc.common.api.IJobMgmtService;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCAsyncResult;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each CIM agent and job method forwards unchanged to the StorageServer. matches treats a null
 * filter as matching all and compares values by their string form, so 1 equals "1" and a missing
 * attribute reads as "null".
 */
abstract class SharedService implements ICIMOMMgmtService, IJobMgmtService {

    protected final StorageServer server;

    SharedService(StorageServer server) {
        this.server = server;
    }

    /** True when every attribute the filter names has the filter's value. */
    static boolean matches(Map<String, Object> attributes, Map<String, Object> filter) {
        return filter == null || filter.entrySet().stream()
            .allMatch(e -> String.valueOf(e.getValue()).equals(String.valueOf(attributes.get(e.getKey()))));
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
}
