package com.ibm.director.services.etpc.datasource.common;

import com.ibm.collector.QueueTimeoutException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the current datasource records that exist in the current TPC server. Subsystem.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class ListDataSourceRegister {

	private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
	private static final String CLASSNAME = ListDataSourceRegister.class.getName();

	private IDiskManagerService diskService = null;
	/**
	 * The data sources found by the latest listDatasource call; each call starts a new list.
	 */
	private List<DataSource_Object> returnlist = new ArrayList<DataSource_Object>();

	/**
	 * Lists all of the TPC Datasource records. 
	 * 
	 * @return List<DataSource_Object> with all of the datasources.
	 * @throws eTPCException
	 */
	@SuppressWarnings("unused")
	public List<DataSource_Object> listDatasource() throws eTPCException {
		return this.listDatasource(null, null, null, null, null, null, null, null);
	}

	/**
	 * Filter the list of datasources by the parameters passed in to the function.
	 * 
	 * @param filterDS A DataSource_Object that contains the criteria used for filtering which datasources are returned. 
	 * @return List<DataSource_Object> with the list of possible datasources.
	 * @throws eTPCException
	 */
	@SuppressWarnings("unused")
	public List<DataSource_Object> listDatasource(DataSource_Object filterDS) throws eTPCException {

		if(filterDS != null){
			String managedObject = null;
			// Only the first managed device OID of the filter object is used. Any further OIDs do
			// not narrow the result.
			if(filterDS.getManagedDevicesOID() != null && !filterDS.getManagedDevicesOID().isEmpty()){
				managedObject = filterDS.getManagedDevicesOID().get(0);
			}
			return this.listDatasource(filterDS.getCategory(), filterDS.getVersion(), 
					filterDS.getManagementIP(), filterDS.getPort(), filterDS.getProtocol(), 
					managedObject, filterDS.getUser(), filterDS.getNamespace());
		}
		else
			return this.listDatasource(null, null, null, null, null, null, null, null);
	}	

	/**
	 * Filter the list of datasources by the managed object ID passed in to the function.
	 * 
	 * @param objectID - a Long containing a managed device objectID
	 * @return List<DataSource_Object> with the list of possible datasources.
	 * @throws eTPCException
	 */
	public List<DataSource_Object> listDatasource(Long objectID) throws eTPCException {

		if(objectID != null){
			// This gives the same lowercase "0x" form that the populate methods build for managed
			// OIDs. For example, 255 becomes "0xff". The objectID filter compares strings with
			// contains(), so the two forms must match exactly.
			String managedOIDHex = "0x" + Long.toHexString(objectID.longValue());
			return this.listDatasource(null, null, null, null, null, managedOIDHex, null, null);
		}
		else
			return this.listDatasource(null, null, null, null, null, null, null, null);
	}

	/**
	 * Filter the list of datasources by the parameters passed in to the function.
	 * Parameters MAY be null.
	 * 
	 * @param subsystemType - Category Type to filter datasources with.
	 * @param version - Version of the type of device to filter datasources with.
	 * @param ipAddress - IP address to search datasources with.
	 * @param port - Port number to filter the datasources with.
	 * @param protocol - Protocol to filter the datasources with.
	 * @param objectID - Hex string representation of the objectID of the managed device.
	 * @param userID - String representation of the user id.
	 * @param namespace - namespace to filter the datasources with.
	 * @return List<DataSource_Object> with the list of possible datasources.
	 * @throws eTPCException
	 */
	@SuppressWarnings("unused")
	public List<DataSource_Object> listDatasource(String subsystemType,
			String version, String ipAddress, String port,
			String protocol, String objectID, String userID, String namespace) throws eTPCException {

		final String METHODNAME = "listDatasource";
		
		// Temporarily raise the logger level so the parameters are always logged.
		Level origLevel = logger.getLevel();
		// The level is raised to INFO so this message is emitted whatever the configured level is.
		// It is restored right after the call.
		logger.setLevel(Level.INFO);
		logger.logp(Level.INFO, CLASSNAME, METHODNAME, "Parameters passed into listDatasource are: " +

				"\n subsytemType = " + subsystemType +
				"\n version = " + version +
				"\n ipAddress = " + ipAddress +
				"\n port = " + port +
				"\n protocol = " + protocol +
				"\n oid = " + objectID);
		
		logger.setLevel(origLevel);
		
		diskService = TPCAPIProxyImpl.getTPCDiskProxy();

		// farmOID stays null here, so every datasource built below carries no farm OID.
		String farmOID = null;
		this.returnlist = new ArrayList<DataSource_Object>();
		
		// The next statement should list NAPIs only; (Category Types are SVC, DS8K, XIV)
		if (port == null && protocol == null && namespace == null){
			this.populateNAPIDS(farmOID, subsystemType, version, ipAddress, objectID, userID);
		}	
	
		// The next statement should list CIMOMS only; (Category Types are STORAGE and FABRIC)
		if ((version == null) && (subsystemType == null || ETPC_Constants.isCIMOMCategory(subsystemType))){
			this.populateCIMOMStorageDS(farmOID, subsystemType, ipAddress, port, protocol, objectID, userID, namespace);
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Final number of data sources returned is: " + this.returnlist.size());
		}
		return this.returnlist;
	} //end listDatasource(...)

	/**
	 * Determine the port number passed in the SP Url
	 * @param url The URL to split into protocol, IP and port number.
	 * @return The port extracted from the URL
	 */
	private String getServiceURLPort(String url){

		String[] protoIPPort = url.split(":");
		return protoIPPort[2];
	}

	/**
	 * Determine the ip address from the cimom url
	 * <b>cimom</b>://<i>cimom_ip</i>:<i>cimom_port</i>
	 * @param url The URL to split into protocol, IP and port number.
	 * @return The cimom IP from the URL
	 */
	private String getCimomIPFromURL(String url){

		String[] protoIPPort = url.split(":");
		String ip = protoIPPort[1];
		ip = ip.replaceAll("//", "");
		return ip;
	}

	/**
	 * For a given list of input parameters contact the TPC Server and return its value filtered by the parameters passed in.
	 * Parameters into this method MAY be null.
	 * 
	 * @param farmOID - String representation of the farm OID to filter datasources with.
	 * @param subsystemType - Category Type to filter datasources with.
	 * @param version - Version of the type of device to filter datasources with.
	 * @param ipAddress - IP address to search datasources with.
	 * @param objectID - Hex string representation of the objectID of the datasource device you are looking for.
	 * @param userID - String representation of the user id.
	 * 
	 * @throws eTPCException.
	 */
	@SuppressWarnings("unused")
	private void populateNAPIDS(String farmOID,
			String subsystemType, String version, String ipAddress,
			String objectID, String userID) throws eTPCException {

		final String sourceMethod = "populateNAPIDs";

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, sourceMethod, 
					"Parameters passed into populateNAPIIDS:" +
							"\nfarmOID = " + farmOID +
							"\nsubsystemType = " + subsystemType + 
							"\nversion = " + version + 
							"\nipAddress = " + ipAddress + 
							"\nobjectID = " + objectID +
							"\nuserID:" + userID
					);
		}

		NAPI[] napis = null;		

		try {
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Calling TPC IDiskManager getNAPIs function.");
			}

			napis = diskService.getNAPIs();

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Returned from calling TPC IDiskManager getNAPIs function.");
			}
		} catch (TPCServerException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
			}
			// Code 4000 marks server-side errors and 4001 marks communication errors. A queue
			// timeout is reported as a communication error.
			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		} catch (TPCRemoteException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
			}
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		} catch (QueueTimeoutException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
			}
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}

		// A null array from the server adds no NAPI datasources and raises no error. The CIMOM
		// search can still run.
		if (napis == null) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "The TPC IDiskManagerService.getNAPIs() function returned null.");
			}
			return;
		}

		for (NAPI napi : napis) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "napi is " + napi);
			}

			String napiIP = napi.getDataSourceIpAddress();
			String napiDevType = napi.getDeviceType().toString();
			// This copy is taken before napiDevType is rewritten to a short category, so
			// napiVersion keeps the full device type string for convertSCValidVersion.
			String napiVersion = napiDevType;

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "DeviceType is " + napiDevType);
			}

			String napiUID = napi.getUserId();

			boolean qualified = false;

			// Filter based upon the parameters passed in!!!!

			if (ipAddress != null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "ipAddress is " + ipAddress);
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "napiIP is " + napiIP);
				}

				if (napiIP.equalsIgnoreCase(ipAddress)) {
					qualified = true;
				}
			} else {

				qualified = true;
			}

			if ((qualified) && (subsystemType != null)) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "subsystemType is " + subsystemType);
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "napiDevType is " + napiDevType);
				}

				// The device type string contains "DS8" rather than "DS8K", so "ds8k" is shortened
				// before the contains() test. This reassigns the parameter for every later NAPI as
				// well, which does not change the outcome because the mapping is idempotent.
				if (subsystemType.equalsIgnoreCase("ds8k"))
					subsystemType = "DS8";

				// The match is a substring test against the upper-cased category, not an equality
				// test.
				if (napiDevType.contains(subsystemType.toUpperCase())) {
					qualified = true;
				} else {
					qualified = false;
				}

			}

			if ((qualified) && (userID != null)) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "userID is " + userID);
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "napiUID is " + napiUID);
				}

				if (userID.equalsIgnoreCase(napiUID)) {

					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "in [userID check] napiDevType is " + napiDevType);
					}

					// When a userID filter is given, a user match still excludes SVC NAPIs. SVC
					// datasources are listed without a user (see below).
					if (napiDevType.contains(("svc".toUpperCase()))) {
						qualified = false;
					} else {
						qualified = true;
					}
				} else {
					qualified = false;
				}
			}
			if ((qualified) && (version != null)) {

				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "version is " + version);
				}

				String tempversion = TPCAPIProxyImpl.convertValidVersion(version);

				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "tempversion is " + tempversion);
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "in [version check] napiDevType is " + napiDevType);
				}
				// The converted filter version must equal the full device type string, ignoring
				// case.
				if ((tempversion.equalsIgnoreCase(napiDevType))) {
					qualified = true;
				} else {
					qualified = false;
				}
			}

			//is this qualified to be listed
			if (qualified) {

				ArrayList<String[]> mSS_IDs = new ArrayList<String[]>();
				try {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Calling TPC IDiskManager getNAPItoDevices with napi IP: " + napiIP);
					}

					mSS_IDs = diskService.getNAPItoDevices(napiIP);

					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Return from TPC IDiskManager getNAPItoDevices with napi IP: " + napiIP);
					}					

				} catch (TPCServerException e) {
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
					throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
				} catch (TPCRemoteException e) {
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
					throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
				} catch (QueueTimeoutException e) {
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
					throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
				}

				//Translate the subsystem serial numbers return from TPC
				//into ObjectIDs so that oid's can be displayed to the user
				ArrayList<Long> ssOIDList = new ArrayList<Long>();
				// Each entry is a String array whose index 1 holds the subsystem name used for the
				// OID lookup.
				for(String[] devInfo : mSS_IDs){
					String subsystemName = devInfo[1];
					Long ssOID = null;

					try {
						ssOID = ResourceDBUtils.getSubsystemOIDByRIName(subsystemName);
						// A failed lookup adds nothing, so the OID list can be shorter than the
						// device list, or empty.
						ssOIDList.add(ssOID);
					} catch (Exception e) {
						logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Unable to " +
								"retrieve the managedsubsystem OID's using SN " 
								+ subsystemName + ".  Reason: ", e);
						//Just skip it and continue on.  The call to
						// formatMkCmd(...) will generate the datasorce
						// create command without this subsystem oid
					}

				}//end inner for()

				//Category is SVC, DS8K, or XIV
				if (napiDevType.contains(("svc".toUpperCase()))) {
					// These short names are the categories that formatMkCmd recognises: svc, xiv
					// and ds8k.
					napiDevType = "svc";
				} else if (napiDevType.contains(("xiv".toUpperCase()))) {
					napiDevType = "xiv";
				} else if (napiDevType.contains("DS8") ){
					napiDevType = "ds8k";
				}

				if (napiDevType.equalsIgnoreCase("SVC")) {
					// SVC datasources are reported with an empty user.
					napiUID = "";
				}

				napiVersion = TPCAPIProxyImpl.convertSCValidVersion(napiVersion);
				DataSource_Object napiDS = new DataSource_Object(napiIP, null, farmOID, 
						napiDevType, napiVersion, null, null, null, napiUID);

				// When no OID was resolved, managed device OIDs are left unset. An objectID filter
				// then drops this datasource.
				if(ssOIDList != null && ssOIDList.size() > 0){
					List<String> ssOIDListInHex = new ArrayList<String>();
					for(Long oid : ssOIDList){
						// The "0x" plus lowercase hex form is the one the objectID filter compares
						// against. For example, 4096 becomes "0x1000".
						String hexOID = "0x" + Long.toHexString(oid);
						ssOIDListInHex.add(hexOID);
					}
					napiDS.setManagedDevicesOID(ssOIDListInHex);
				}

				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Datasource is {0}", napiDS.toString());
				}

				if( objectID != null ){
					List<String> dsDevs = napiDS.getManagedDevicesOID();

					// This skips the datasource unless the filtered OID is among its managed
					// devices. The match is an exact, case-sensitive string match.
					if(dsDevs == null || dsDevs.isEmpty() || !dsDevs.contains(objectID)){
						continue;
					}
				}//end if(objectid)

				returnlist.add(napiDS);

			}//end if(qualified)
		}//end of for
	}//end populateNAPIDS(...)

	/**
	 * For a given list of input parameters contact the TPC Server and return its value filtered by the parameters passed in.
	 * Parameters into this method MAY be null.
	 * 
	 * @param farmOID - String representation of the farm OID to filter datasources with.
	 * @param subsystemType - Category Type to filter datasources with.
	 * @param ipAddress - IP address to search datasources with.
	 * @param port - Port number to filter the datasources with.
	 * @param protocol - Protocol to filter the datasources with.
	 * @param objectID - Hex string representation of the objectID of the datasource device you are looking for.
	 * @param userID - String representation of the user id.
	 * @param namespace - namespace to filter the datasources with.
	 * @throws eTPCException.
	 */
	@SuppressWarnings("unused")
	private void populateCIMOMStorageDS(String farmOID,
			String subsystemType, String ipAddress,
			String port, String protocol, String objectID,
			String userID, String namespace) throws eTPCException {

		final String sourceMethod = "populateCIMOMStorageDS";

		CIMOM[] cimoms = null;

		try {

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Calling TPC IDiskManagerService getCIMOMS function.");
			}
			cimoms = diskService.getCIMOMs();		
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Returning from call to TPC IDiskManagerService getCIMOMS function.");
			}
		} catch (TPCServerException e) {	
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
			}
			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		} catch (TPCRemoteException e) {	
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
			}
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}

		// A null array from the server adds no CIMOM datasources and raises no error.
		if (cimoms == null) {
			logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "The TPC IDiskManagerService.getCIMOMs() function returned null.");
			return;
		}

		for( CIMOM cimom : cimoms){

			boolean goToNextCimom = false;

			// Null entries are skipped so that one bad entry does not stop the listing.
			if(cimom == null){	
				logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "The cimom in the list is null.  Skipping to the next one.");
				continue;		
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, 
						"cimom is " + cimom + 
						" \ncimom datasource ip is " + cimom.getDataSourceIpAddress() + 
						"\n cimom cluster ip is " + cimom.getClusterIpAddress() + 
						"\n cimom alias is" + cimom.getAlias() + 
						"\n cimom display name is " + cimom.getDisplayName() + 
						"\n cimom HiName is " + cimom.getHiName() + 
						"\n cimom Name is " + cimom.getName() + 
						"\n cimom service id is " + cimom.getServiceId() +
						"\n cimom probing agent id is " + cimom.getProbingAgentId() + 
						"\n cimom protocol version is " + cimom.getProtocolVersion());		

			}
			URL cimomURL;
			try {
				cimomURL = new URL(cimom.getServiceUrl());
			} catch (MalformedURLException e1) {

				String msg = "Unable to get the cimom URL.";
				if(logger.isLoggable(Level.SEVERE)){
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, msg + " Reason: ", e1);					
				}
				// One malformed service URL aborts the whole listing, including datasources
				// already collected in this call.
				throw new eTPCException(msg);
			}

			String cimomIP = cimomURL.getHost();
			// If the host is an IPv6 address, it'll have square brackets around it.
			if (cimomIP != null && cimomIP.startsWith("[") && cimomIP.endsWith("]"))
				cimomIP = cimomIP.substring(1, cimomIP.length()-1);
			
			// URL.getPort() returns -1 when the service URL has no explicit port. In that case
			// cimomPort is "-1", which a port filter will not match.
			String cimomPort = Integer.toString(cimomURL.getPort());
			String cimomDevType = null;

			if(logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "DeviceType is " + cimomDevType);
			}

			String cimomNS = cimom.getInteropSchemaNamespace();
			String cimomProtocol = cimom.getProtocol();
			String cimomUID = cimom.getUserId();
			boolean qualified = true;

			// Filter based upon the parameters passed in!!!!

			qualified = ipAddress == null || ipAddress.equalsIgnoreCase(cimomIP);
			if (qualified) {
				qualified = (port == null || port.equalsIgnoreCase(cimomPort));
				if (qualified) {
					qualified = (protocol == null || protocol.equalsIgnoreCase(cimomProtocol));
					if (qualified) {
						qualified = (userID == null || userID.equalsIgnoreCase(cimomUID));
						if (qualified) {
							qualified = (namespace == null || namespace.equalsIgnoreCase(cimomNS));
						}
					}
				}
			}

			//is this qualified to be listed
			if (qualified) {

				ArrayList<String[]> devList = new ArrayList<String[]>();

				try {

					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Calling TPC IDiskManagerService getCIMOMtoDevices function with cimom ip: " + cimom.getServiceUrl());
					}
					devList = diskService.getCIMOMtoDevices(cimom.getServiceUrl());

					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Returning form call to TPC IDiskManagerService getCIMOMtoDevices function with cimom ip: "  + cimom.getServiceUrl());
					}	
				} catch (TPCServerException e) {
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
					throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
				} catch (TPCRemoteException e) {
					logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "TPC Server exception occur", e);
					throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
				}

				//Translate the subsystem or switch serial numbers return from TPC
				//into ObjectIDs so that oid's can be displayed to the user
				ArrayList<Long> ssOIDList = new ArrayList<Long>();
				
				for(String[] dev : devList){

					// Index 0 is the device kind, and the server's "Subsystem" and "Switch" are
					// mapped to the STORAGE and FABRIC categories.
					cimomDevType = dev[0];

					if (cimomDevType.equalsIgnoreCase("Subsystem")) {
						cimomDevType = "storage";
					}
					else if (cimomDevType.equalsIgnoreCase("Switch")) {
						cimomDevType = "fabric";
					}

					// One device of a different type rejects the whole CIMOM. The break leaves the
					// device loop, and goToNextCimom keeps the datasource out of the list.
					if ((subsystemType !=  null && !subsystemType.equalsIgnoreCase(cimomDevType))) {
						goToNextCimom = true;
						break;
					}

					// Index 1 is a source token for storage and a WWN for switches.
					String subsysName = dev[1];
					Long ssOID = null;
					
					if (cimomDevType.equalsIgnoreCase("storage")) {
						try {
							ssOID = ResourceDBUtils.getSubsystemOIDBySourceTokens(subsysName);
							ssOIDList.add(ssOID);
						} catch (Exception e) {
							logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Unable to " +
									"retrieve the managedsubsystem OID's using SN " 
									+ subsysName + ".  Storage Farm inventory " +
											"collection may be needed.");
							//Just skip it and continue on.  The call to
							// formatMkCmd(...) will generate the datasorce
							// create command without this subsystem oid

						}
					}
					else if (cimomDevType.equalsIgnoreCase("fabric")) {
						try {
							ssOID = ResourceDBUtils.getSwitchOIDByWWN(subsysName);
							ssOIDList.add(ssOID);
						} catch (Exception e) {
							logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Unable to " +
									"retrieve the managed switch OID's using SN " 
									+ subsysName + ".  Storage Farm inventory " +
											"collection may be needed.");
							//Just skip it and continue on.  The call to
							// formatMkCmd(...) will generate the datasorce
							// create command without this subsystem oid

						}
					}//end if(cimomDevType group)
				}//end inner for()

				// This re-check looks only at the type of the last device read. With an empty
				// device list, cimomDevType stays null and equalsIgnoreCase(null) is false, so any
				// subsystemType filter drops the CIMOM. Without a filter, the CIMOM is listed with
				// a null category, and formatMkCmd and formatRmCmd later skip it.
				if ((subsystemType !=  null && !subsystemType.equalsIgnoreCase(cimomDevType))) {
					goToNextCimom = true;
				}

				if( !goToNextCimom ) {
					
					DataSource_Object subsystemDS = new DataSource_Object(cimomIP, null, 
							farmOID, cimomDevType, null, cimomPort, 
							cimomProtocol, cimomNS, cimomUID);
	
					if(ssOIDList != null && ssOIDList.size() > 0){
						List<String> ssOIDListInHex = new ArrayList<String>();
						for(Long oid : ssOIDList){
							String hexOID = "0x" + Long.toHexString(oid);
							ssOIDListInHex.add(hexOID);
						}
						subsystemDS.setManagedDevicesOID(ssOIDListInHex);
					}
	
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, sourceMethod, "Datasource is " + subsystemDS.toString());
					}
	
					if( objectID != null ){
						List<String> dsDevs = subsystemDS.getManagedDevicesOID();
	
						// As for NAPIs, the datasource is kept only if the filtered OID is one of
						// its managed devices.
						if(dsDevs == null || dsDevs.isEmpty() || !dsDevs.contains(objectID)){
							continue;
						}
					}//end if(objectid)
					
					returnlist.add(subsystemDS);
				}// if( !goToNextCimom )
			}//end if(qualified)
		}//end outer for()
	}//end populateCIMOMStorageDS

	/**
	 * Given a list of datasources in the system create the mkdatasource equivalent command.
	 * @return A list containing the mkdatasource command strings.
	 */
	public List<String> formatMkCmd() throws eTPCException{
		// This lists with no filters, so the result is every datasource plus anything already
		// accumulated on this object.
		List<DataSource_Object> ds = this.listDatasource();
		return this.formatMkCmd(ds); 
	}

	/**
	 * Given a list of filter parameters runs listDatasource function passing the parameters to the function.
	 * listDatasource output is then converted into a mkdatasource command and returned as a List of Strings
	 * of mkdatasource commands.
	 * 
	 * @param subsystemType - Category Type to filter datasources with.
	 * @param version - Version of the type of device to filter datasources with.
	 * @param ipAddress - IP address to search datasources with.
	 * @param port - Port number to filter the datasources with.
	 * @param protocol - Protocol to filter the datasources with.
	 * @param objectID - Hex string representation of the objectID of the datasource device you are looking for.
	 * @param userID - String representation of the user id.
	 * @param namespace - namespace to filter the datasources with.
	 * @return A list containing the mkdatasource command strings.
	 * @throws eTPCException.
	 */
	@SuppressWarnings("unused")
	public List<String> formatMkCmd(String subsystemType, String version, String ipAddress, String port, String protocol, String objectID, String userID, String namespace) throws eTPCException{
		List<DataSource_Object> ds = this.listDatasource(subsystemType, version, ipAddress, port, protocol, objectID, userID, namespace);
		return this.formatMkCmd(ds);
	}

	/**
	 * Given a list containing the output of listDatasource(..) function output convert the information into
	 * a mkdatasource command.
	 * @param datasources A List containing the list of datasources to convert into a mkdatasource command.
	 * @return A list of commands that can be used to mkdatasource.
	 * @throws eTPCException
	 */
	@SuppressWarnings("unused")
	public List<String> formatMkCmd(List<DataSource_Object> datasources) throws eTPCException{

		final String METHOD_NAME = "formatMkCmd";
		List<String> returnlist = new ArrayList<String>();

		// Options written as placeholders in angle brackets, such as password, key file,
		// passphrase and version, are left for the user to fill in. No real value is emitted for
		// them.
		final String MKCOMMAND = "smcli mkdatasource";
		final String CATEGORYOPT = " -c ";
		final String IPOPT = " -i ";
		final String PORTOPT = " -p ";
		final String PROTOCOLOPT = " -t ";
		final String NAMESPACEOPT = " -n ";
		final String USEROPT = " -u ";
		final String VERSIONOPT = " -v <VERSION>";
		final String PASSWORDOPT = " -w <PASSWORD>";
		final String KEYFILEOPT = " -f <KEYFILE>";
		final String PASSPHRASEOPT = " -r <PASSPHRASE>";

		try {

			// A null list, or any exception while building the commands, is reported as internal
			// error 4000.
			for (DataSource_Object ds : datasources) {

				String category = ds.getCategory();
				String ip = ds.getManagementIP();
				String port = ds.getPort();
				String protocol = ds.getProtocol();
				String namespace = ds.getNamespace();
				String user = ds.getUser();
				String version = ds.getVersion();

				// Category and IP are required for every command.
				if (category != null && ip != null) {
					
					// STORAGE and FABRIC commands need protocol, port, user and namespace. If any
					// of them is missing, that datasource is skipped and only logged.
					if(category.equalsIgnoreCase("FABRIC") || category.equalsIgnoreCase("STORAGE") ){
						
						if( (protocol != null && port != null && user != null && namespace != null) ){
							
							String mkcmd = MKCOMMAND + CATEGORYOPT + category + IPOPT + ip
									+ PROTOCOLOPT + protocol + PORTOPT + port + USEROPT + user + PASSWORDOPT + NAMESPACEOPT + namespace;
	
							returnlist.add(mkcmd);
						}else{
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the mkdatsource because either the Protocol, Port, User, or Namespace are null.");
							}
						}
					}
					else if (category.equalsIgnoreCase("SVC")) {
						// The version value is not written into the command. It only has to be
						// non-null, and the command carries the "<VERSION>" placeholder.
						if(version != null){
							String mkcmd = MKCOMMAND + CATEGORYOPT + category
									+ IPOPT + ip 
									+ KEYFILEOPT + VERSIONOPT + PASSPHRASEOPT;
	
							returnlist.add(mkcmd);
						}else{
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the mkdatsource because the Version is null.");
							}
						}
					}
					else if(category.equalsIgnoreCase("ds8k") || category.equalsIgnoreCase("XIV")){
						
						if(user != null){
							String mkcmd = MKCOMMAND + CATEGORYOPT + category
									+ IPOPT + ip
									+ USEROPT + user + PASSWORDOPT;

							returnlist.add(mkcmd);
						
						}else{
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the mkdatsource because the User is null.");
							}
						}
					}
				}else{
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the mkdatsource because either the Category or IP are null.");
					}
				}// if( category != null && ip != null )
			}//end for(... DataSource_Object ds : datasources)
		} catch (Exception e) {

			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to create the mkdatasource command.  Reason: ", e);
			}

			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
		}

		return returnlist;
	}

	/**
	 * Generates a list of rmdatasource commands that can be run to remove the current TPC datasources.
	 * @return a list of rmdatasource commands.
	 */
	public List<String> formatRmCmd() throws eTPCException{
		List<DataSource_Object> ds = this.listDatasource();
		return this.formatRmCmd(ds) ;
	}

	/**
	 * Generates a list of rmdatasource commands that can be run to remove the current TPC datasources.
	 * @param subsystemType - Category Type to filter datasources with.
	 * @param version - Version of the type of device to filter datasources with.
	 * @param ipAddress - IP address to search datasources with.
	 * @param port - Port number to filter the datasources with.
	 * @param protocol - Protocol to filter the datasources with.
	 * @param objectID - Hex string representation of the objectID of the datasource device you are looking for.
	 * @param userID - String representation of the user id.
	 * @param namespace - namespace to filter the datasources with.
	 * @return a list of rmdatasource commands.
	 */
	@SuppressWarnings("unused")
	public List<String> formatRmCmd(String subsystemType, String version, String ipAddress, String port, String protocol, String objectID, String userID, String namespace) throws eTPCException{
		List<DataSource_Object> ds = this.listDatasource(subsystemType, version, ipAddress, port, protocol, objectID, userID, namespace);
		return this.formatRmCmd(ds) ;
	}

	/**
	 * Given a list containing the output of listDatasource(..) function output convert the information into
	 * a rmdatasource command.
	 * @param datasources A List containing the list of datasources to convert into a rmdatasource command.
	 * @return A list of commands that can be used to rmdatasource.
	 * @throws eTPCException
	 */
	public List<String> formatRmCmd(List<DataSource_Object> datasources) throws eTPCException{

		final String METHOD_NAME = "formatRmCmd";
		List<String> returnlist = new ArrayList<String>();

		final String RMCOMMAND = "smcli rmdatasource";
		final String CATEGORYOPT = " -c ";
		final String IPOPT = " -i ";
		final String PORTOPT = " -p ";
		final String PROTOCOLOPT = " -t ";

		try{

			for(DataSource_Object ds : datasources) {

				String category = ds.getCategory();
				String ip = ds.getManagementIP();
				String port = ds.getPort();
				String protocol = ds.getProtocol();

				// Category and IP are required for every command.

				if(category != null && ip != null){

					if( category.equalsIgnoreCase("FABRIC") || 
							category.equalsIgnoreCase("STORAGE") ){

						// STORAGE and FABRIC removal needs protocol and port as well, because
						// several CIMOMs can share one IP.
						if( (protocol != null && port != null) ){
							
							String rmcmd = RMCOMMAND + CATEGORYOPT + category + IPOPT + ip +
									PROTOCOLOPT + protocol + PORTOPT + port;

							returnlist.add(rmcmd);
						}else{
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the rmdatsource because either the Protocol or Port are null.");
							}
						}
					}else{
						// Other categories need only the category and IP
						String rmcmd = RMCOMMAND + CATEGORYOPT + category + IPOPT + ip;

						returnlist.add(rmcmd);
					}
				}else{
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, METHOD_NAME, "Unable to create the rmdatsource because either the Category or IP are null.");
					}
				}//end if(category && ip are NOT null)
			}//end for(DataSource_Object ds : datasources)
		}catch(Exception e){

			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to create the rmdatasource command.  Reason: ", e);
			}

			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);

		}

		return returnlist;

	}//end function formatRmCmd(rmcmd)

	/**
	 * This function will attempt to retrieve the farm oid that eTPC is using for it's datasource list function.
	 * @return The logical Farm OID for the eTPC server.
	 * @throws eTPCException 
	 */
	@SuppressWarnings("unused")
	private String getFarmOID() throws eTPCException {

		final String sourceMethod = "getFarmOID";

		ResourceInstance tpcrsaps[] = null;
		try {
			tpcrsaps = ResourceDBUtils.getTPCRSAPs();
		} catch (ResourceCachingException e1) {

			logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "RCS exception getting TPC RSAPs.  Reason: ", e1);
			throw new eTPCException(e1);

		} catch (Exception e1) {
			logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Exception getting TPC RSAPs.  Reason: ", e1);
			throw new eTPCException(e1);
		}

		Long farmLongOID = null;

		// The first RSAP whose IP equals the TPC server IP, ignoring case, decides the farm. If
		// none matches, null is returned.
		for(ResourceInstance rsap : tpcrsaps){

			String rsapIP = null;
			String mTPC_IP = TPCAPIProxyImpl.getTPCIP();

			try {
				rsapIP = ResourceDBUtils.getRSAPIP(rsap);
			} catch (Exception e1) {
				logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Exception getting RSAP IP.  Reason: ", e1);
				throw new eTPCException(e1);
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, sourceMethod,  "rsapIP = " + rsapIP + " and eTPC ip is = " + mTPC_IP);
			}

			if(rsapIP != null && rsapIP.length() > 0 && rsapIP.equalsIgnoreCase(mTPC_IP)){

				try {
					farmLongOID = ResourceDBUtils.getFarmOIDByRSAP(rsap);
				} catch (Exception e) {
					logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Exception getting Farm OID by RSAP.  Reason: ", e);
					throw new eTPCException(e);
				}
				//This is the one that we are really looking for
				break;
			}
		}//end finding out which farm oid to use from the list of rsaps
		String farmOID = null;
		if(farmLongOID != null){
			// Unlike the device OIDs, this hex string has no "0x" prefix.
			farmOID = Long.toHexString(farmLongOID);
		}
		return farmOID;
	}//end getFarmOID()

	/**
	 * Causes a TPC discover for the datasource to occur.
	 * 
	 * @param ds - The DataSource_Object that needs to be discovered.
	 * @return result of the discover operation in the TPC server, or 0 if the data source is null.
	 * @throws eTPCException 
	 */
	public int discoverTPCDatasourceDevices(DataSource_Object ds) throws eTPCException {

		final String sourceMethod = "discoverTPCDatasourceDevices";

		// A null datasource returns 0 without contacting the server.
		if(ds == null){
			logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "The data source object passed in was null.");
			return 0;
		}

		return this.discoverTPCDatasourceDevices(ds.getCategory(), ds.getManagementIP(), ds.getPort(), ds.getProtocol());
	}

	/**
	 * Causes a TPC discover for the datasource to occur.
	 * 
	 * @param ipAddress An IP Address of the datasource device that 
	 *        needs to be discovered on the TPC server
	 * @return result of the discover operation in the TPC server.
	 * @throws eTPCException 
	 */
	public int discoverTPCDatasourceDevices(String category, String ipAddress, String port, String protocol) throws eTPCException {

		final String sourceMethod = "discoverTPCDatasourceDevices";

		diskService = TPCAPIProxyImpl.getTPCDiskProxy();
		int discoverResult = 0;

		if(ipAddress == null){
			logger.logp(Level.SEVERE, CLASSNAME, sourceMethod, "The IP address passed in was null.");
			throw new eTPCException("The IP address entered may be incorrect.  Please ensure the correct IP address is entered.", ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
		}

		String cimomUrl = null;

		// A NAPI is found by IP alone, so port and protocol are ignored. An IP with no matching
		// NAPI returns 0 and logs only a warning.
		if(ETPC_Constants.isNAPICategory(category)){
			NAPI napiDev = this.getTPCNapiDeviceWithIP(ipAddress, diskService);
			if(napiDev != null)
				discoverResult = TPCAPIProxyImpl.discoverNAPI(diskService, diskService, napiDev);
			else{
				logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "No napi exists on the tpc server with the ip of: " + ipAddress);
			}
		} else if( ETPC_Constants.isCIMOMCategory(category) ){
			// A missing port or protocol returns 0 instead of throwing, unlike a missing IP.
			if( port == null ){
				logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Invalid port passed in.  Port is: " + port );
				return discoverResult;
			}

			if( protocol == null ){
				logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Invalid protocol passed in.  Protocol is: " + protocol);
				return discoverResult;
			}

			//Support the passing in of IPv6 address
			if(ipAddress.contains(":")){//If it has a ':' in it then it is a IPv6 address;
				cimomUrl = protocol + "://[" + ipAddress + "]:" + port;
			}
			else{
				cimomUrl = protocol + "://" + ipAddress + ":" + port;
			}

			discoverResult = TPCAPIProxyImpl.discoverCIMOMs(diskService, diskService, cimomUrl);
		}
		else{
			logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "The category is invalid.  Category passed in: " + category);
		}

		return discoverResult;

	}//end discoverTPCDatasourceDevices(String category, String ipAddress, String port, String protocol)

	/**
	 * Retrieves the TPC napi which that has the same napiIP passed in, otherwise will return null
	 * @param napiIP - a String containing the ip address of the napi you are looking for
	 * @return - A NAPI with the ip that was passed in. All possible naps are checked and if none have the IP address
	 * that was passed in then it returns null.
	 */
	public NAPI getTPCNapiDeviceWithIP(String napiIP, IDiskManagerService diskProxy) throws eTPCException{

		final String methodName = "getTPCNapiDeviceWithIP";

		// A null proxy returns null without contacting the server.
		if(diskProxy == null){
			logger.logp(Level.WARNING, CLASSNAME, methodName, "The diskProxy passed in is null.");
			return null;
		}

		NAPI napis[] = null;
		try {
			napis = diskProxy.getNAPIs();
		} catch (TPCServerException e1) {		
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e1);
			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e1);
		} catch (TPCRemoteException e1) {		
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e1);
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e1);
		} catch (QueueTimeoutException e) {		
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC Server exception occur", e);
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
		}

		if(napis != null && napis.length != 0){

			for(NAPI napi : napis){

				// Matching uses compareTo, so it is exact and case-sensitive. It also uses
				// getNapiIP(), not the datasource IP that the listing compares against. A null
				// napiIP never matches.
				if( napi.getNapiIP() != null && 
						napi.getNapiIP().length() > 0 &&
						(napi.getNapiIP().compareTo(napiIP) == 0) ){

					return napi;
				}
			}
		}

		return null;
	}//end getTPCNapiDeviceWithIP()
}//end class
