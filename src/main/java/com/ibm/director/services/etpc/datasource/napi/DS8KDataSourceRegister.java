/*
 * Registers and unregisters a storage device as a NAPI data source on the remote disk manager
 * service, through one shared instance that is set up lazily. getInstance builds the disk service
 * proxy from the connection configuration on first use, and tries again on later calls if that
 * failed. addDS8K and removeDS8K then use the diskService field that it set. Both operations first
 * normalise the given address with IpAddrUtil, fetch every NAPI the server knows, and match on the
 * NAPI IP by exact string equality.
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
public class DS8KDataSourceRegister {
  // The logger name is not tied to this class, so level settings for that name govern the logging
  // here.
  private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
  private static final String CLASSNAME = DS8KDataSourceRegister.class.getName();
  
  // Created eagerly when the class loads; it is also the lock object in getInstance, so it has to
  // be non-null before any caller arrives.
  private static DS8KDataSourceRegister instance = new DS8KDataSourceRegister();
  // Becomes true only after a proxy has been obtained; getInstance reads it to decide whether to
  // run init.
  private boolean init = false;
  // Proxy used by every add and remove call; null until init succeeds, and set back to null when
  // init fails.
  private IDiskManagerService diskService = null;
  
  private DS8KDataSourceRegister(){
    /* private constructor */
  }
  
  // Reads user, password, host and port from the shared connection configuration and asks
  // TPCAPIProxyImpl for a disk proxy; the port text must parse as an int. On eTPCException both
  // fields are reset before rethrowing, so a later getInstance call retries.
  public void init() throws eTPCException {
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
  
  // Holding the instance's lock makes the check of init and the init call one step, so concurrent
  // first callers set up a single proxy. If init throws, the exception reaches the caller, init
  // stays false, and the next call tries again.
  public static DS8KDataSourceRegister getInstance()
      throws eTPCException {
    synchronized (instance) {
      if(instance.init == false){
        instance.init();
      }
    }
    return instance;
  }
  
  // Returns ADD_DATA_SOURCE_SUCCEED only when discovery and probe both return 1; discovery 1 with
  // probe 0 gives ADD_DATA_SOURCE_FAILED. A bad address, a server error, a duplicate or a failed
  // connection test is reported by throwing eTPCException. The password is left out of the entry
  // log.
  public int addDS8K(String displayName, String ip, String uid, String pwd) throws eTPCException {
    final String methodName = "addDS8K";
    if(logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName, new String[] { displayName, ip, uid });
    }

    // retrieve Manageable IP address from given IP address
    String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
    // Null and empty both mean no manageable address could be derived, so the method stops before
    // contacting the server.
    if(ipAddress == null || ipAddress.length() == 0) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address " + ip +
          " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
      throw new eTPCException(
          "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",
          ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
    }

    NAPI[] napis = null; // existed NAPIs in TPC server
    // Each of the three remote failures becomes an eTPCException that keeps its cause. A server
    // exception maps to the server error code, while a remote exception or a queue timeout maps to
    // the remote error code.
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

    // check if the DS8K has been already added
    if (napis != null && napis.length != 0) {
      // Entries with a null or empty IP are skipped. The rest are compared with the normalised
      // address, and the first match aborts before anything is created.
      for (NAPI napi : napis) {
        if (napi.getNapiIP() != null && napi.getNapiIP().length() != 0) {
          if (napi.getNapiIP().compareTo(ipAddress) == 0) {
            // already existing:
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASSNAME, methodName,
                  "Found existed NAPI with IP:" + napi.getNapiIP());
            }
            throw new eTPCException(
                "Attempt to add DS8K data source that has already been added. "
                    + "To replace the datasource, please remove the datasource and then add it.",
                ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_DS8K_ERRORCODE);
          }
        }
      }
    }

    // add DS8K data source
    NAPI napiDS8K = TPCAPIProxyImpl.addDS8K_NAPI(diskService, displayName, ipAddress, uid, pwd);
    
    // verify connection
    boolean connectValid = TPCAPIProxyImpl.check_NAPIConnection(diskService, napiDS8K);
    // The NAPI has already been added when this check fails, so it is removed again.
    if(!connectValid) {
      logger.logp(Level.SEVERE, CLASSNAME, methodName,
          "NAPI connection test failed because check_NAPIConnection function returned false.");
      // Removal uses the same normalised address the NAPI was created with, so the failed entry
      // does not turn a later add of this address into a duplicate.
      TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
      throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
    }
    // Discovery runs before the probe, and the probe runs even if discovery did not return 1; the
    // two results are judged together only afterwards.
    int discoverResult = TPCAPIProxyImpl.discoverNAPI(diskService, diskService, napiDS8K);
    int probeResult = TPCAPIProxyImpl.probeNAPI(diskService, "all", napiDS8K);
    if(discoverResult == 1 && probeResult == 1){
      return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
    }
    else{
      return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
    }
  }
  
  // Throws if the normalised address matches none of the server's NAPIs. When the NAPI manages
  // subsystems, only those subsystems are removed and that result is returned; otherwise the NAPI
  // itself is removed. The int returned comes straight from TPCAPIProxyImpl.
  public int removeDS8K(String ip) throws eTPCException {
    final String methodName = "removeDS8K";
    if (logger.isLoggable(Level.FINEST)) {
      logger.entering(CLASSNAME, methodName, new String[] { ip });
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

    // Set on the first NAPI whose IP equals the normalised address; the break ends the scan there.
    boolean found = false;
    if (napis != null && napis.length != 0) {
      for (NAPI napi : napis) {
        if (napi.getNapiIP() != null && napi.getNapiIP().length() > 0) {
          if (napi.getNapiIP().compareTo(ipAddress) == 0) {
            // already existing:
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASSNAME, methodName, "Found DS8K with NAPI IP: "
                  + napi.getNapiIP());
            }
            found = true;
            break;
          }
        }
      }
    }

    if(found) {
      // Looked up by the same normalised address; a null list is handled the same way as an empty
      // one.
      ArrayList<String> mDeviceList = TPCAPIProxyImpl.retrieveNAPIStorageSubsystems(diskService,
          ipAddress);
      if(mDeviceList != null && mDeviceList.size() > 0) {
        return TPCAPIProxyImpl.removeStorageSubsystems(diskService, mDeviceList);
      }
      else {
        // there is no device managed by this data source
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASSNAME, methodName,
              "no devices managed by NAPI data source: " + ipAddress);
        }
        
        return TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
      }
    }
    else {
      // the ip address doesn't correspond to an existing NAPI data source
      throw new eTPCException("Attempt to remove DS8K data source that hasn't been added.", ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_DS8K_ERRORCODE);
    }
  }
}
