/*
 * Registers and removes storage CIMOM data sources on a remote disk manager server through one
 * shared instance whose disk service proxy is built on first use. getInstance runs init under a
 * lock and tries again on a later call if init failed; both public operations use the proxy it
 * stores. addStorageCIMOM turns the IP into a service URL, rejects a URL that is already
 * registered, adds and tests the CIMOM, then discovers and probes it, undoing the registration on
 * most failure paths. removeStorageCIMOM finds the CIMOM by URL, deletes only the subsystems no
 * other CIMOM still controls, then removes the CIMOM itself.
 */
package com.ibm.director.services.etpc.datasource.cim;

import com.ibm.director.services.etpc.datasource.common.DataSource_Object;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.ListDataSourceRegister;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n"+
"(C) Copyright IBM Corp. 2009, 2014 All Rights Reserved.\n\n"+
"US Government Users Restricted Rights - Use, duplication or\n"+
"disclosure restricted by GSA ADP Schedule Contract with\n"+
"IBM Corp.\n\n\n")
public class CIMStorageDataSourceRegister {
    private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
	private final static String CLASSNAME = CIMStorageDataSourceRegister.class.getName();
	
	/**
	 * Created when the class loads, so it is never null. Only the server connection is deferred,
	 * and getInstance also locks on this object.
	 */
	private static CIMStorageDataSourceRegister instance = new CIMStorageDataSourceRegister();
	
	/**
	 * Stays null until init succeeds. The public methods use it without a null check, so callers
	 * must get the object through getInstance.
	 */
	private IDiskManagerService diskService = null;
	
	/**
	 * Becomes true only after the proxy has been obtained. It is reset on failure, so the next
	 * getInstance call tries the connection again.
	 */
	private boolean init = false;
	
	private CIMStorageDataSourceRegister(){	
		
	}
	
	private void init() throws eTPCException{
		try{
		    // Reads the user, password, address and port of the device server from the shared
		    // connection configuration, then asks the proxy factory for a disk service built from
		    // them.
		    Properties TPCServer_Cfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
			String mTPC_User = TPCServer_Cfg.getProperty("TPC.DeviceServer.User").toString();
			String mTPC_Pwd = TPCServer_Cfg.getProperty("TPC.DeviceServer.Password").toString();
			String mTPC_IP = TPCServer_Cfg.getProperty("TPC.DeviceServer.IP").toString();
			int mTPC_Port = Integer.parseInt(TPCServer_Cfg.getProperty("TPC.DeviceServer.Port").toString());
			this.diskService = TPCAPIProxyImpl.getDiskProxy(mTPC_User, mTPC_Pwd, mTPC_IP, mTPC_Port);
			init = true;
		}catch(eTPCException e){
			this.diskService = null;
			init = false;
			throw e;
		}
		
	}
	
	public static CIMStorageDataSourceRegister getInstance() throws eTPCException{
	    // The lock makes concurrent first callers wait, so init is not run by two threads at once.
	    // A caller that arrives after a successful init only reads the flag.
	    synchronized(instance){
	    	if(!instance.init)
	    	{
			    instance.init();
	    	}
	    }
		return instance;
	}
	
	/**
	 * Registers a storage CIMOM, discovers and probes it, and returns 4 on success or -1 if
	 * the discovery job did not end with status 1. On later failures it tries to undo the
	 * registration.
	 */
	public int addStorageCIMOM(String displayName, String protocol, String uid, String pwd, String namespace, 
			String ip, String port) throws eTPCException{
		String methodName = "addStorageCIMOM";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, methodName, new String[] {
			displayName, protocol, uid, namespace, ip, port });
		}
		// The address is normalised before any server call. A null or empty result stops the
		// method before anything is added.
		String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
		if (ipAddress == null || ipAddress.length() == 0) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address "+ ip + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
			throw new eTPCException("The IP address entered may be incorrect.  Please ensure the correct IP address is entered.", ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
		}
	    String cimomUrl = null;
	    if(ipAddress.contains(":"))
	    	cimomUrl = protocol + "://["+ipAddress+"]:"+port;
	    else
	    	cimomUrl = protocol + "://"+ipAddress+":"+port;
	    
	    CIMOM[] myCIMOMs = null;

		// Both checked server exceptions are logged and wrapped in eTPCException with separate
		// error codes, so callers only handle one exception type.
		try {
			myCIMOMs = diskService.getCIMOMs();
		} catch (TPCServerException e) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e);
			throw new eTPCException(
					"The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		} catch (TPCRemoteException e) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName,
			"TPC Server exception occur", e);
			throw new eTPCException(
					"The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}		
		
		// A duplicate is a CIMOM whose full service URL matches, ignoring case. The same host
		// under another protocol or port is not a duplicate. A match throws before anything is
		// registered.
		if(myCIMOMs!=null && myCIMOMs.length>0){
			for(int i=0; i<myCIMOMs.length; i++){
				if(myCIMOMs[i].getServiceUrl().compareToIgnoreCase(cimomUrl)==0){
				    if(logger.isLoggable(Level.FINEST)){
				       logger.logp(Level.FINEST, CLASSNAME, methodName,
					           "Found existed CIMOM with url: "+ myCIMOMs[i].getServiceUrl());
				}
				throw new eTPCException("Attempt to add CIMOM storage data source that has already been added.  To replace the datasource, please remove the datasource and then add it.", ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_CIMOM_STORAGE_ERRORCODE);
				}
			}
		}	
	    
	    // The returned CIMOM is what the connection check below tests. Removal on that path uses
	    // the URL rather than this object.
	    CIMOM storageCIM = TPCAPIProxyImpl.addCIMOM(diskService, displayName, protocol, uid, pwd, namespace, cimomUrl);

		// A false connection check removes the CIMOM added just before and reports the generic
		// internal error 4000.
		if(!TPCAPIProxyImpl.check_CIMOMConnection(diskService, storageCIM))
		 {
			 logger.logp(Level.FINEST, CLASSNAME, methodName, "CIMOM connection test failed because check_CIMOMConnection returned false.");
			 TPCAPIProxyImpl.removeCIMOM(diskService, cimomUrl);
			 throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
		 }
		//discover cimom and probe storage systems
		int discoverResult;
		try {
			// The probe runs before the discovery status is checked, so it also runs when
			// discovery did not end with status 1.
			discoverResult = TPCAPIProxyImpl.discoverCIMOMs(this.diskService, this.diskService, cimomUrl);
			TPCAPIProxyImpl.probeStorageSubsystem(this.diskService, "all", cimomUrl);
		    // Success requires the discovery job to end with status 1. Any other status
		    // removes the CIMOM again and returns -1.
		    if (discoverResult == 1){
		    	if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_SUCCEED));
				}
		    	return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
		    } else {
		        if (logger.isLoggable(Level.FINER)) {
				    logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_FAILED));
		        }
			    try{
			        // The raw ip is passed, not ipAddress. removeStorageCIMOM normalises it again
			        // and so rebuilds the same URL.
			        removeStorageCIMOM(protocol, ip, port);
			    }
			    catch (eTPCException removeExc){
				    logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to remove cimom with ip "+ip+".  Exception: ", removeExc);
				}
		        return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
		    }
		} catch (eTPCException e) {
			// Each branch only tries cleanup and logs any removal failure. The original exception
			// is always rethrown at the end, so the caller sees the discovery or probe error
			// rather than a cleanup error.
			if (e.getErrorcode() == ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES){
				//if no storage device can be found, remove the cimom
				logger.logp(Level.WARNING, CLASSNAME, methodName, "Removing the cimom with ip "+ip+", port " +port+", and protocol "+protocol+" because it has no devices to manage.");
					try{
						this.removeStorageCIMOM(protocol, ip, port);
					}catch (eTPCException removeExc){
						logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to remove cimom with ip "+ip+".  Exception: ", removeExc);
					}
			} else if (e.getErrorcode() == ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE){
				logger.logp(Level.WARNING, CLASSNAME, methodName, "SC probe partially failed, will remove the datasource.");
				try{
					this.removeStorageCIMOM(protocol, ip, port);
				}catch (eTPCException removeExc){
					logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to remove cimom with ip "+ip+".  Exception: ", removeExc);
				}  
			} else {
				logger.logp(Level.WARNING, CLASSNAME, methodName, "Removing the cimom with ip "+ip+", port " +port+", and protocol "+protocol+" because an exception was hit during probe or CIMOM discovery.");
				//otherwise, an internal error happened, need to remove the CIMOM.
				//look up the data source category to choose the storage or fabric removal
				String category = "storage";
		        try{
		        	ListDataSourceRegister listDS = new ListDataSourceRegister();
					DataSource_Object failedDSIP = new DataSource_Object();
					failedDSIP.setManagementIP(ip);
					failedDSIP.setProtocol(protocol);
					failedDSIP.setPort(port);
					List<DataSource_Object> dsList = listDS.listDatasource(failedDSIP);
					if(dsList!=null && !dsList.isEmpty()){
						// The loop does not stop at a match. If several entries match port,
						// protocol and IP, the category of the last one wins.
						for(DataSource_Object ds : dsList){
							if((ds.getPort().equalsIgnoreCase(port))&&
							   (ds.getProtocol().equalsIgnoreCase(protocol))&&
							   (ds.getManagementIP().equalsIgnoreCase(ip))){
								category = ds.getCategory();
							}
						}
					}
				} catch (eTPCException listE){
					logger.logp(Level.WARNING, CLASSNAME,
						    methodName, "Exception caught calling ls datasource.  Reason: ", listE);
				}

				// A category that is neither storage nor fabric removes nothing, and the exception
				// is still rethrown.
				if(category.equalsIgnoreCase("storage")){
					try{
						this.removeStorageCIMOM(protocol, ip, port);
					}catch (eTPCException removeExc){
						logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to remove cimom with ip "+ip+".  Reason: ", removeExc);
					}
				} else if (category.equalsIgnoreCase("fabric")){
					try{
						// Fabric CIMOMs are removed through their own register, which has its own
						// initialisation through getInstance.
						CIMFabricDataSourceRegister fabricHandler = CIMFabricDataSourceRegister.getInstance();
						fabricHandler.removeFabricCIMOM(protocol, ip, port);
					}catch (eTPCException removeFabricCimomExc){
						logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to remove cimom with ip "+ip+".  Reason: ", removeFabricCimomExc);
					}
				}
			}
			throw e;
		}
		
	}
	
	/**
	 * Returns the success or failure code for subsystem removal. It returns the storage-not-found
	 * code, without removing anything, when the CIMOM's first managed device is not a Subsystem.
	 * It throws when no registered CIMOM has the built URL.
	 */
	public int removeStorageCIMOM(String protocol, String ip, String port) throws eTPCException{
		String methodName = "removeStorageCIMOM";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, methodName, new String[] {
			protocol, ip, port });
		}
		String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
		if (ipAddress == null || ipAddress.length() == 0) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address "+ ip + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
			throw new eTPCException("The IP address entered may be incorrect.  Please ensure the correct IP address is entered.", ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
		}

		String cimomUrl = null;
		if(ipAddress.contains(":"))
			cimomUrl = protocol + "://["+ipAddress+"]:"+port;
		else
		    cimomUrl = protocol + "://"+ipAddress+":"+port;
		 
		CIMOM[] myCIMOMs = null;
		try {
			myCIMOMs = (CIMOM[]) diskService.getCIMOMs();
		} catch (TPCServerException e) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e);
			throw new eTPCException(
					"The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		} catch (TPCRemoteException e) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName,
			"TPC Server exception occur", e);
			throw new eTPCException(
					"The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}
		
		boolean found = false;
		CIMOM foundCIMOM = null;
		
		if(myCIMOMs!=null && myCIMOMs.length>0){
			for(int i=0; i<myCIMOMs.length; i++){
				if(myCIMOMs[i].getServiceUrl().compareToIgnoreCase(cimomUrl)==0){
					if(logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASSNAME, methodName,
						    "Found CIMOM with url: "+ myCIMOMs[i].getServiceUrl());
					}
					foundCIMOM = myCIMOMs[i];
					found = true;
					
					// ensure the CIMOM is controlling storage device
					try {
						// Only the first device entry decides whether this is a storage CIMOM. An
						// empty or null list only logs a warning, and a server exception here is
						// only logged, so removal continues in both cases.
						List managedDevices = diskService
								.getCIMOMtoDevices(myCIMOMs[i].getServiceUrl());
						if (managedDevices != null && managedDevices.size() > 0) {
							String[] deviceInfo = null;
							deviceInfo = (String[]) managedDevices.get(0);

							if (deviceInfo[0].equalsIgnoreCase("Subsystem") == false) {
								if (logger.isLoggable(Level.INFO)) {
									logger.logp(
											Level.INFO,
											CLASSNAME,
											methodName,
											"Returned since try to remove a non-storage CIMOM");
								}
								return ETPC_Constants.CIMOM_STORAGE_NOT_FOUND_ERRORCODE;
							}
						} else {
							logger.logp(Level.WARNING, CLASSNAME, methodName,
									"There's no device in cimom " + cimomUrl
											+ ", however we'll remove it");
						}

					} catch (TPCServerException e) {
						logger.throwing(CLASSNAME, methodName, e);

					} catch (TPCRemoteException e) {
						logger.throwing(CLASSNAME, methodName, e);

					}
				    // Stops at the first URL match, so foundCIMOM is the first matching entry.
				    break;
				}
			}
		}
		
		// Reached when the server returned no CIMOMs or none matched the URL.
		if(!found){
			throw new eTPCException("no CIMOM storage data source found in the eTPC server. Please verify the ip address, protocol, and port are valid.", ETPC_Constants.CIMOM_STORAGE_NOT_FOUND_ERRORCODE);
		}
		
			
		// The device list is fetched again through the proxy helper. This list, not the one
		// checked above, decides which subsystems are deleted.
		ArrayList<String> deviceList = TPCAPIProxyImpl.getCIMOMToDevices(this.diskService, cimomUrl);
		
		
		// Builds the list of every other CIMOM by copying the array and removing one element equal
		// to the found CIMOM.
		List<CIMOM> cimomList = new ArrayList<CIMOM>(myCIMOMs.length);
		
		Collections.addAll(cimomList, myCIMOMs);
		cimomList.remove(foundCIMOM);
		
		// Keeps only devices no other CIMOM controls. For example, devices [A, B, C] with another
		// CIMOM controlling B leave [A, C] to delete.
		ArrayList<String> toDeleteDevices = filterControledDevices(cimomList, deviceList); 
		
		int removeResult = 0;
		
		if(toDeleteDevices != null && toDeleteDevices.size() > 0)
        {
			if(logger.isLoggable(Level.FINEST))
			{
				for(String device : toDeleteDevices){
					logger.logp(Level.FINEST, CLASSNAME, methodName, "To delete device:"+ device);
				}
			}		
			// Any non-zero result from subsystem removal makes the method report failure, but the
			// CIMOM below is still removed.
			removeResult = TPCAPIProxyImpl.removeStorageSubsystems(this.diskService, toDeleteDevices);
        }
		
		
		// Runs whether or not subsystem removal succeeded, and also when there was nothing to
		// delete.
		TPCAPIProxyImpl.removeCIMOM(this.diskService, cimomUrl);
		
		if(removeResult == 0){
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED));
			}
			return ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED;
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.REMOVE_DATA_SOURCE_FAILED));
			}
			return ETPC_Constants.REMOVE_DATA_SOURCE_FAILED;
		}
		
		
	}
	
	//To filter out the shared devices
	private ArrayList<String> filterControledDevices(List<CIMOM> otherCimoms, List<String> devices) throws eTPCException
	{
		// Works on a copy so the caller's device list is left unchanged. removeAll drops every
		// occurrence of each device the other CIMOM controls.
		ArrayList<String> toDeleteDevices = new ArrayList<String>(devices);

		for(CIMOM cimom : otherCimoms)
		{
			// Null array entries are skipped rather than queried.
			if(cimom == null)
				continue;
			
			// Each remaining CIMOM costs one server query for its devices, which is why the loop
			// stops as soon as nothing is left to delete.
			ArrayList<String> controledDevices = TPCAPIProxyImpl.getCIMOMToDevices(diskService, cimom.getServiceUrl());
						
			toDeleteDevices.removeAll(controledDevices);
			
			if(toDeleteDevices.size() == 0)
				break;
		}
		
		return toDeleteDevices;
	}
	

}
