/*
 * Adds and removes a storage device as a NAPI data source on the remote disk manager service,
 * through a single shared instance. getInstance runs the private init once it succeeds. Until
 * then, every call retries creating the disk proxy from the connection configuration, and addXIV
 * and removeXIV depend on that proxy. Each operation normalises the caller's address, lists all
 * NAPIs on the server and looks for one whose IP equals it exactly. Adding refuses a match, then
 * creates the NAPI, checks its connection, and discovers and probes it. Removing requires a match,
 * then deletes the NAPI's subsystems or, if it has none, the NAPI itself.
 */
package com.ibm.director.services.etpc.datasource.napi;

import com.ibm.collector.QueueTimeoutException;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright
("\n\nLicensed Materials - Property of IBM\n\n"+
    "(C) Copyright IBM Corp. 2009, 2014 All Rights Reserved.\n\n"+
    "US Government Users Restricted Rights - Use, duplication or\n"+
    "disclosure restricted by GSA ADP Schedule Contract with\n"+
    "IBM Corp.\n\n\n")
public class XIVDataSourceRegister {
  private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
  private static final String CLASSNAME = XIVDataSourceRegister.class.getName();
  
  // Built at class load and used as the lock in getInstance, so the lock object exists before the
  // first call.
  private static XIVDataSourceRegister instance = new XIVDataSourceRegister();
  // Stays null until init obtains a proxy, and is cleared again whenever init fails.
  private IDiskManagerService diskService = null;
  // Read under the lock in getInstance; true only after diskService has been assigned.
  private boolean init = false;
  
  private XIVDataSourceRegister() {
    /* private constructor */
  }
  
  // Takes the user, password, host and port for the device server from the connection
  // configuration and requests a disk proxy; the port text must be a valid int. On eTPCException
  // the proxy and flag are cleared and the exception is rethrown, which leaves getInstance free to
  // retry.
  private void init() throws eTPCException {
    try {
      Properties tpcConfig = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
      String mTPC_User = tpcConfig.getProperty("TPC.DeviceServer.User").toString();
      String mTPC_Pwd = tpcConfig.getProperty("TPC.DeviceServer.Password").toString();
      String mTPC_IP = tpcConfig.getProperty("TPC.DeviceServer.IP").toString();
      int mTPC_Port = Integer.parseInt(tpcConfig.getProperty("TPC.DeviceServer.Port").toString());
      diskService = TPCAPIProxyImpl.getDiskProxy(mTPC_User, mTPC_Pwd, mTPC_IP, mTPC_Port);
      init = true;
    }
    catch(eTPCException e) {
      diskService = null;
      init = false;
      throw e;
    }
  }
  
  // The lock covers both the flag test and init, so two first callers cannot each build a proxy. A
  // failure in init propagates out of this call and leaves init false.
  public static XIVDataSourceRegister getInstance() throws eTPCException {
    synchronized (instance) {
      if(instance.init == false){
        instance.init();
      }
    }
    return instance;
  }
  
  // Returns ADD_DATA_SOURCE_SUCCEED when discovery and probe each return 1, and
  // ADD_DATA_SOURCE_FAILED otherwise; discovery 0 with probe 1 gives FAILED. Other problems are
  // reported by throwing eTPCException. The password is not passed to the entry log.
  public int addXIV(String displayName, String ip, String uid, String pwd) throws eTPCException {
    final String methodName = "addXIV";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName, new String[] { displayName, ip, uid });
    }

    // retrieve Manageable IP address from given IP address
    String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
    // A null or empty result means the given address cannot be managed, so no server call is made.
    if(ipAddress == null || ipAddress.length() == 0) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address " + ip +
          " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
      throw new eTPCException(
          "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",
          ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
    }

    // retrieving existing NAPI data source from TPC
    NAPI[] napis = null;
    // Server exceptions are rethrown with the server error code; remote exceptions and queue
    // timeouts are rethrown with the remote error code. The original exception is kept as the
    // cause in all three cases.
    try {
      napis = diskService.getNAPIs();
    } catch (TPCServerException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e1);
      throw new eTPCException("The TPC server has an internal error",
          ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e1);
    } catch (TPCRemoteException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e1);
      throw new eTPCException("The TPC server has a remote communication error",
          ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e1);
    } catch (QueueTimeoutException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e1);
      throw new eTPCException("The TPC server has a remote communication error",
          ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e1);
    }

    // check if the XIV has been already added
    if (napis != null && napis.length > 0) {
      // NAPIs without an IP are ignored. Any other NAPI whose IP string equals the normalised
      // address makes the add fail with the existing-data-source error code.
      for (NAPI napi : napis) {
        if (napi.getNapiIP() != null && napi.getNapiIP().length() > 0) {
          if (napi.getNapiIP().compareTo(ipAddress) == 0) {
            // already existing:
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASSNAME, methodName,
                  "Found XIV for NAPI IP: " + napi.getNapiIP());
            }
            throw new eTPCException(
                "Attempt to add XIV data source that has already been added. "
                    + "To replace the datasource, please remove the datasource and then add it.",
                ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_XIV_ERRORCODE);
          }
        }
      }
    }

    // add XIV data source
    NAPI napiXIV = TPCAPIProxyImpl.addXIV_NAPI(diskService, displayName, ipAddress, uid, pwd);

    // verify connection
    boolean connectValid = TPCAPIProxyImpl.check_NAPIConnection(diskService, napiXIV);
    // A failed test removes the just-added NAPI from TPC again.
    if(!connectValid) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "NAPI connection test failed!");
      // The NAPI was already created by the add call above, so it is removed again by its
      // normalised address; otherwise a retry would be rejected as a duplicate.
      TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
      throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
    }
    // The probe runs whatever discovery returned, and it is given the scope "all".
    int discoverResult = TPCAPIProxyImpl.discoverNAPI(diskService, diskService, napiXIV);
    int probeResult = TPCAPIProxyImpl.probeNAPI(diskService, "all", napiXIV);
    // The exit log records the same constant that is returned.
    if(discoverResult == 1 && probeResult == 1){
      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_SUCCEED));
      }
      return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
    }
    else{
      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_FAILED));
      }
      return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
    }
  }
  
  // Throws if no NAPI has the normalised address. With managed subsystems present, those
  // subsystems are removed and their result is returned, and the NAPI is not removed here; with
  // none, the NAPI itself is removed. The returned int is whatever TPCAPIProxyImpl reports.
  public int removeXIV(String ip) throws eTPCException {
    final String methodName = "removeXIV";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName, ip);
    }

    // retrieve Manageable IP address from given IP address
    String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
    if(ipAddress == null || ipAddress.length() == 0) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address " + ip +
          " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
      throw new eTPCException(
          "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",
          ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
    }

    // retrieving existing NAPI data source from TPC
    NAPI[] napis = null;
    try {
      napis = diskService.getNAPIs();
    } catch (TPCServerException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception", e1);
      throw new eTPCException("The TPC server has an internal error",
          ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e1);
    } catch (TPCRemoteException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Remote exception", e1);
      throw new eTPCException("The TPC server has a remote communication error",
          ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e1);
    } catch (QueueTimeoutException e1) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Remote exception", e1);
      throw new eTPCException("The TPC server has a remote communication error",
          ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e1);
    }

    // Becomes true at the first NAPI whose IP equals the normalised address, and the loop stops
    // there.
    boolean found = false;
    if (napis != null && napis.length != 0) {
      for (NAPI napi : napis) {
        if (napi.getNapiIP() != null && napi.getNapiIP().length() != 0) {
          if (napi.getNapiIP().compareTo(ipAddress) == 0) {
            // already existing:
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASSNAME, methodName,
                  "Found XIV for NAPI IP: " + napi.getNapiIP());
            }
            found = true;
            break;
          }
        }
      }
    }

    if(found) {
      ArrayList<String> mDeviceList = TPCAPIProxyImpl.retrieveNAPIStorageSubsystems(diskService,
          ipAddress);
      // A null list and an empty list both mean the data source manages no devices, so the NAPI is
      // removed directly.
      if(mDeviceList == null || mDeviceList.size() == 0) {
        // there is no device managed by this data source
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASSNAME, methodName,
              "no devices managed by NAPI data source: " + ipAddress);
        }
        if (logger.isLoggable(Level.FINER)) {
          logger.exiting(CLASSNAME, methodName);
        }
        return TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
      }
      else {
        if (logger.isLoggable(Level.FINER)) {
          logger.exiting(CLASSNAME, methodName);
        }
        return TPCAPIProxyImpl.removeStorageSubsystems(diskService, mDeviceList);
      }
    }
    else {
      // the ip address doesn't correspond to an existing NAPI data source
      throw new eTPCException("Attempt to remove XIV data source that hasn't been added.", ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_XIV_ERRORCODE);
    }
  }
}
