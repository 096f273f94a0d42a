/*
 * Registers and removes fabric CIM object managers on a TPC device server through a lazily
 * initialized singleton that holds fabric and disk service proxies built from the connection
 * configuration. Adding builds a service URL from the normalized IP and rejects a URL that is
 * already registered. It then registers the CIMOM, tests its connection, discovers and probes it,
 * and maps the outcome to a return code. When probing times out or fails, the add path undoes the
 * registration through removeFabricCIMOM, or through the storage register when the data source is
 * listed as storage. Removal finds the CIMOM by the same URL form, deletes it, and passes the
 * devices it reported to the missing-device cleanup.
 */
package com.ibm.director.services.etpc.datasource.cim;

import com.ibm.director.services.etpc.datasource.common.DataSource_Object;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.InventoryTimeOutHelper;
import com.ibm.director.services.etpc.datasource.common.ListDataSourceRegister;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CIMFabricDataSourceRegister 
{

	/**
	 * Logger named by category rather than by this class; CLASSNAME supplies the source class in
	 * each logp call.
	 */
	private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
	private static final String CLASSNAME = CIMFabricDataSourceRegister.class.getName();
	/**
	 * Created eagerly at class load so getInstance always has an object to lock on; its proxies
	 * are only filled in by init on a getInstance call.
	 */
	private static CIMFabricDataSourceRegister instance = new CIMFabricDataSourceRegister();
	/**
	 * Both proxies stay null until init succeeds; the public methods dereference fabricService, so
	 * the object must be obtained through getInstance.
	 */
	private  IFabricManagerService fabricService  = null;
	private IDiskManagerService diskService = null;
	/**
	 * Set true only after both proxies are obtained; getInstance retries init on each call while
	 * it is false.
	 */
	private boolean init=false; 

	private CIMFabricDataSourceRegister(){

	}
	/**
	 * Reads user, password, IP and port of the device server from the shared connection
	 * configuration and opens both proxies with the same credentials. A non-numeric port makes
	 * parseInt throw NumberFormatException, which is not caught here, so init stays false.
	 */
	private void init() throws eTPCException {
		try{
			Properties tpcConfig = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
			
			String mTPC_User = tpcConfig.getProperty("TPC.DeviceServer.User").toString();
			String mTPC_Pwd = tpcConfig.getProperty("TPC.DeviceServer.Password").toString();
			String mTPC_IP = tpcConfig.getProperty("TPC.DeviceServer.IP").toString();
			int mTPC_Port = Integer.parseInt(tpcConfig.getProperty("TPC.DeviceServer.Port").toString());
			
			fabricService = TPCAPIProxyImpl.getFabricProxy(mTPC_User, mTPC_Pwd, mTPC_IP, mTPC_Port);
			diskService = TPCAPIProxyImpl.getDiskProxy(mTPC_User, mTPC_Pwd, mTPC_IP, mTPC_Port);

			init= true;
		}catch(eTPCException e){
			// The flag is cleared so the next getInstance call tries again, and the exception
			// passes on to the caller of getInstance.
			fabricService= null;			
			init=false;
			throw e; 
		}

	}
	/**
	 * 
	 * @return the shared instance, initialized on first use
	 * @throws eTPCException
	 */
	public static CIMFabricDataSourceRegister getInstance() throws eTPCException {
		// Locking on the singleton means concurrent first callers run init one at a time and only
		// the first success sticks; a caller whose init fails gets the eTPCException and later
		// callers retry.
		synchronized (instance){

			if(!instance.init) instance.init();
		}
		return instance;
	}


	/**
	 * Add a fabric CIMOM with the given ip address, protocol and port to the eTPC server, then discover and probe it
	 * @param displayName
	 * @param protocol
	 * @param uid
	 * @param pwd
	 * @param namespace
	 * @param ip
	 * @param port
	 * @return the operation result: 4 when discovery returned 1, -1 otherwise, 7001 when a restart is needed,
	 *         or a timeout return code
	 * @exception eTPCException
	 */
	public int addFabricCIMOM(String displayName,String protocol, String uid, String pwd, 
			String namespace, String ip, String port) throws eTPCException
	{
		String methodName = "addFabricCIMOM";
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CLASSNAME, methodName,new String[]{displayName, protocol, uid, namespace, ip, port});
		}
		// Add check for an inventory timeout.  If a timeout in inventory previously occurred, we will not allow
		// any adds until the backend is restarted.
		if (InventoryTimeOutHelper.getInstance().isRestartNeeded())
		{
			// The warning is written only when FINER is enabled, even though it is logged at
			// WARNING level.
			if (logger.isLoggable(Level.FINER)){
				logger.logp(Level.WARNING, CLASSNAME, methodName, "need restart, return!");
				logger.exiting(CLASSNAME, methodName);
			}
			// Returned before any server call, so nothing is registered while a restart is
			// pending.
			return ETPC_Constants.TPC_PROBE_NEED_ISD_RESTART;
		}

		// Normalizes the user-supplied address; a null or empty result means it cannot be managed,
		// and the add is refused before the server is contacted.
		String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
		String cimomUrl = null;
		if ((ipAddress == null) || (ipAddress.length()==0)) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address " + ip + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
			throw new eTPCException("The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
		}
		// if the ipAddress is IPv6 address,  add "[" and "]" for the IP address
		if (ipAddress.contains(":"))
			cimomUrl = protocol + "://[" + ipAddress + "]:" + port;
		else
			cimomUrl = protocol + "://" + ipAddress + ":" + port;
	
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, methodName, "Cimom URL is: " + cimomUrl);
		}

		CIMOM[] myCIMOMs = null;
		try
		{
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, methodName, "Calling TPC IFabricManagerService.getCIMOMs()");
			}
			// Fetches every CIMOM the fabric service knows so the new URL can be compared against
			// them; the two checked server exceptions are rewrapped with distinct error codes.
			myCIMOMs = fabricService.getCIMOMs();
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, methodName, "Returned from TPC IFabricManagerService.getCIMOMs()");
			}
		}
		catch (TPCServerException e)
		{
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e);
			throw new eTPCException("The TPC server has an internal error",ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		}
		catch (TPCRemoteException e)
		{
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e);
			throw new eTPCException("The TPC server has a remote communication error",ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}
		if ((myCIMOMs != null) && (myCIMOMs.length != 0)) {
			for (int i = 0; i < myCIMOMs.length; i++)
			{
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, methodName, "CIMOM ID: " + myCIMOMs[i].getServiceUrl());
				}
				if (myCIMOMs[i].getServiceUrl().compareToIgnoreCase(cimomUrl) == 0) {
					throw new eTPCException("Attempt to add CIMOM fabric data source that has already been added. To replace the datasource, please remove the datasource and then add it.",ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_CIMOM_FABRIC_ERRORCODE);
				}
			}
		}
		// The CIMOM is registered before its connection is checked. If the check fails, it is
		// removed again and the add fails with 4000.
		CIMOM fabricCIM = TPCAPIProxyImpl.addCIMOM(fabricService, displayName, protocol, uid, pwd, namespace, cimomUrl);

		if (!TPCAPIProxyImpl.check_CIMOMConnection(fabricService, fabricCIM))
		{
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "CIMOM connection test failed because check_CIMOMConnection returned false.");
			// Removal is keyed by the URL rather than by the returned CIMOM object.
			TPCAPIProxyImpl.removeCIMOM(fabricService, cimomUrl);
			throw new eTPCException("The TPC server has an internal error",ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
		}
		try
		{
			// The fabric service is passed for both service arguments; the discovery result is
			// kept but only consulted after probing and the timeout check.
			int discoverResult = TPCAPIProxyImpl.discoverCIMOMs(fabricService,  fabricService,  cimomUrl);
			
			TPCAPIProxyImpl.probeFabric(fabricService, "all",cimomUrl); 
			// A nonzero level means probing ran into a timeout; because this is checked first, a
			// timeout overrides a successful discovery.
			int suggestTimeoutLevel = InventoryTimeOutHelper.getInstance().suggestTimeoutLevel(fabricService, diskService);
			if(suggestTimeoutLevel!=0)
			{
				// A timeout in probing has been hit.  Therefore we will remove the cimom.
				int returnCode =  InventoryTimeOutHelper.getInstance().getReturnCode(suggestTimeoutLevel);
				try
				{
					// Passed the raw ip because removeFabricCIMOM normalizes it and rebuilds the
					// URL itself; a failed removal is only logged so the timeout return code still
					// reaches the caller.
					removeFabricCIMOM(protocol,ip,port);
				}
				catch (eTPCException removeExc) 
				{        			
					logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
				}
				
				return returnCode; 
			}
            
			// Only a discovery result of exactly 1 counts as success; any other value returns
			// ADD_DATA_SOURCE_FAILED and leaves the CIMOM registered.
			if (discoverResult == 1) {
				if (logger.isLoggable(Level.FINER)){
					logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_SUCCEED));
				}
		           
	            return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
			}
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, methodName, Integer.valueOf(ETPC_Constants.ADD_DATA_SOURCE_FAILED));
			}
	            
	         return ETPC_Constants.ADD_DATA_SOURCE_FAILED; 
		}
		catch (eTPCException e)
		{
			// Each branch below tries to undo the registration, and the original exception is
			// rethrown at the end unless the timeout branch returns a code first.
			if(e.getErrorcode() == ETPC_Constants.CIMOM_NOT_MANAGING_DEVICES)
			{
				// Cimom contains 0 device supported.  We need to remove the cimom.
				logger.logp(Level.WARNING, CLASSNAME, methodName,"Removing the cimom with ip "+ip+", port "+port+", and protocol "+protocol+" because it has no devices to manage.");
				try
				{
					removeFabricCIMOM(protocol,ip,port);	
				}
				catch (eTPCException removeExc) 
				{        			
					logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
				}				
			}
			else if(e.getErrorcode() ==  ETPC_Constants.SC_PROBE_PARTIAL_FAILED_ERRORCODE)
			{
				logger.logp(Level.WARNING, CLASSNAME, methodName,"SC Probe partially failed, will remove the data source.");
				try
   				{
   					removeFabricCIMOM(protocol,ip,port);
    			}
    			catch (eTPCException removeExc) 
    			{        			
    				logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
    			}
				
			}	
 			else if(e.getErrorcode() == ETPC_Constants.SC_PROBE_FAILED_TIME_OUT_ERROR_CODE)
 			{
 				// A timeout occured. 
 				logger.logp(Level.WARNING, CLASSNAME, methodName,"TPC API Timeout occurred during probing the fabric.");
				logger.logp(Level.WARNING, CLASSNAME, methodName,"Removing the cimom with ip "+ip+", port "+port+", and protocol "+protocol+" because it has no devices to manage.");
				try
				{
					// If this removal throws, the catch below only logs it and control falls
					// through to rethrow the original timeout exception.
					removeFabricCIMOM(protocol,ip,port);
					// Reached only after a successful removal; the next timeout level is turned
					// into the caller's return code in place of the exception.
					int nextTimeoutLevel = InventoryTimeOutHelper.getInstance().getNextTimeoutLevel();
            		int returnCode =  InventoryTimeOutHelper.getInstance().getReturnCode(nextTimeoutLevel);
            		logger.logp(Level.WARNING, CLASSNAME, methodName,"Probing timeout return code:"+returnCode);
            		return returnCode;
				}
				catch (eTPCException removeExc) 
				{        			
					logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
				}           		 
			}
			else
			{
				// TPC returned an unexpected error, thus we want to remove the cimom.
				logger.logp(Level.WARNING, CLASSNAME, methodName,"Removing the cimom with ip "+ip+", port "+port+", and protocol "+protocol+" because an exception was hit during probe or CIMOM discovery.");
				// Look up the category of the data source to decide whether the storage or the fabric
				// remover has to be called.
				String category = "fabric";
				// Category defaults to fabric, so removal still happens when listing fails or
				// finds no match; if several listed entries match, the last one's category wins.
				try
				{
					ListDataSourceRegister listDS = new ListDataSourceRegister();
					DataSource_Object failedDSIP = new DataSource_Object();
					failedDSIP.setManagementIP(ip);
					failedDSIP.setProtocol(protocol);
					failedDSIP.setPort(port);
					List<DataSource_Object> dsList = listDS.listDatasource(failedDSIP);
					if ((dsList != null) && (!dsList.isEmpty())) {
						for (DataSource_Object ds : dsList) {
							// Assume the ip, protocol, and port are a unique set.
							if ((ds.getPort().equalsIgnoreCase(port)) && (ds.getProtocol().equalsIgnoreCase(protocol)) && (ds.getManagementIP().equalsIgnoreCase(ip))) {
								category = ds.getCategory(); 	
							}
						}
					}
				}
				catch (eTPCException listE) 
				{        			
					logger.logp(Level.WARNING, CLASSNAME, methodName,"Exception caught calling ls datasource.  Reason: ",listE);
				}
				
				// A category other than storage or fabric leaves the CIMOM registered; either way
				// the original exception is rethrown below.
				if(category.equalsIgnoreCase("storage"))
				{
	        		try
	        		{
	        			CIMStorageDataSourceRegister storageHandler = CIMStorageDataSourceRegister.getInstance();
			    		storageHandler.removeStorageCIMOM(protocol, ip, port);
					}
				 	catch (eTPCException removeExc) 
	        		{        			
				 		logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
	        		}
				}
				else if(category.equalsIgnoreCase("fabric"))
				{
	        		try
	        		{
	        			removeFabricCIMOM(protocol,ip,port);
					}
				 	catch (eTPCException removeExc) 
	        		{        			
				 		logger.logp(Level.WARNING, CLASSNAME, methodName,"Unable to remove cimom with ip "+ip+".  Reason: ",removeExc);
	        		}    				 
				}
			}
			// Rethrown after cleanup, so callers see the discovery or probe error rather than any
			// removal error.
			throw e;
		} 
	}
		
	/**
	 * This method is used to remove a fabric CIMOM and its missing devices from the eTPC server
	 * @param protocol
	 * @param ip
	 * @param port
	 * @return the operation result: 4 when the CIMOM was removed, 2001 when the CIMOM does not manage switches
	 * @exception eTPCException
	 */
	public int removeFabricCIMOM(String protocol, String ip, String port) throws eTPCException{
		// Returns REMOVE_DATA_SOURCE_SUCCEED after deletion. When the matched CIMOM's first device
		// is not a switch, it returns CIMOM_FABRIC_NOT_FOUND_ERRORCODE rather than throwing it,
		// and removes nothing. It throws that same code when no registered URL matches.
		String methodName = "removeFabricCIMOM";
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CLASSNAME, "removeFabricCIMOM",new String[]{protocol,ip,port});
		}
		// The URL is built exactly as in addFabricCIMOM, so both methods match the same registered
		// entry.
		String ipAddress = IpAddrUtil.getManageableIPAddress(ip);
        if ((ipAddress == null) || (ipAddress.length()==0)) {
        	logger.logp(Level.SEVERE, CLASSNAME, methodName, "The IP address " + ip + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
        	throw new eTPCException("The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
        }	
        String cimomUrl = null;
        // if the ipAddress is IPv6 address,  add "[" and "]" for the IP address
        if (ipAddress.contains(":"))
        	cimomUrl = protocol + "://" + "[" + ipAddress + "]" + ":" + port;
        else
        	cimomUrl = protocol + "://" + ipAddress + ":" + port;
        if(logger.isLoggable(Level.FINEST))
        		logger.logp(Level.FINEST, CLASSNAME, "removeFabricCIMOM", "Cimom URL is: "+cimomUrl);
        CIMOM[] myCIMOMs = null;
        try {
        	if (logger.isLoggable(Level.FINEST)) {
        		logger.logp(Level.FINEST, CLASSNAME, "removeFabricCIMOM", "Calling TPC  IFabricManagerService.getCIMOMs()");
        	}
        	myCIMOMs = fabricService.getCIMOMs();
        	if (logger.isLoggable(Level.FINEST)){
        		logger.logp(Level.FINEST, CLASSNAME, "removeFabricCIMOM", "Returned from TPC  IFabricManagerService.getCIMOMs()");
        	}
        } catch (TPCServerException e){
        	logger.logp(Level.SEVERE, CLASSNAME, "removeFabricCIMOM", "TPC Server exception occur", e);
			throw new eTPCException("The TPC server has an internal error",ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        } catch (TPCRemoteException e){
        		logger.logp(Level.SEVERE, CLASSNAME, "removeFabricCIMOM", "TPC Server exception occur", e);
				throw new eTPCException("The TPC server has a remote communication error",ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }
        // Set on the first URL match; every path inside a match ends the loop by break or return,
        // so later entries are not examined.
        boolean found = false;
        if (myCIMOMs != null && myCIMOMs.length > 0 ) {
        	for(int i = 0 ; i < myCIMOMs.length; i ++) {
        		if (myCIMOMs[i].getServiceUrl().compareToIgnoreCase(cimomUrl) == 0) {
        			if(logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, "removeFabricCIMOM", "Found CIMOM with url: "+ myCIMOMs[i].getServiceUrl());
        			found = true;
        			try {
        				// check the first device in the cimom; only a cimom managing switches is removed here
        				List managedDevices = fabricService.getCIMOMtoDevices(myCIMOMs[i].getServiceUrl());
        				// Only the first device's type decides; a CIMOM whose devices are a disk
        				// array followed by a switch is treated as non-fabric and kept.
        				if( managedDevices != null && managedDevices.size() > 0 ) {
        					String[] deviceInfo = (String[]) managedDevices.get(0);
        					if( deviceInfo[0].equalsIgnoreCase("Switch") ) {
        						// remove the fabric cimom
        						break;
	        				}
	        				else {
	        					if(logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, "removeFabricCIMOM", "Returned since try to remove a non-fabric CIMOM");
	        					// Nothing is removed on this path, so a cleanup call from
	        					// addFabricCIMOM leaves such a CIMOM in place.
	        					return ETPC_Constants.CIMOM_FABRIC_NOT_FOUND_ERRORCODE;
	        				}
        				}
        				else {
        					// remove cimom when no device found
        					logger.logp(Level.WARNING, CLASSNAME, "removeFabricCIMOM", "There's no device in cimom " + cimomUrl +", however we'll remove it");
        					break;
        				}
					} catch (TPCServerException e) {
						// remove the cimom even if getCIMOMtoDevices fails
	                	logger.throwing(CLASSNAME, "removeFabricCIMOM", e);
	                	// An error while reading the devices does not stop removal, because found
	                	// is already true.
	                	break;
					} catch (TPCRemoteException e) {
						// remove the cimom even if getCIMOMtoDevices fails
	                	logger.throwing(CLASSNAME, "removeFabricCIMOM", e);
	                	break;
					}
        		}
        	}
        }  	
        // Thrown only when the loop saw no URL match, including when the server lists no CIMOMs at
        // all.
        if (!found){
        		throw new eTPCException("no CIMOM fabric data source found in the eTPC server. Please verify the ip address, protocol, and port are valid.",ETPC_Constants.CIMOM_FABRIC_NOT_FOUND_ERRORCODE);
        }


        		// Devices are collected while the CIMOM is still registered, then the CIMOM is
        		// removed, then the collected devices go to the missing-device cleanup; a null or
        		// empty list skips that last call.
        		ArrayList<String> deviceList = TPCAPIProxyImpl.getCIMOMToDevices(fabricService, cimomUrl);
        		TPCAPIProxyImpl.removeCIMOM(fabricService, cimomUrl);
        		if ((deviceList != null) && (deviceList.size() > 0)) {
          			TPCAPIProxyImpl.removeFabricMissingDevices(fabricService, deviceList);
       			}

		        if (logger.isLoggable(Level.FINER)){
		        	logger.exiting(CLASSNAME, "removeFabricCIMOM", Integer.valueOf(ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED));
		        }
       			return ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED;
	}
	
}
