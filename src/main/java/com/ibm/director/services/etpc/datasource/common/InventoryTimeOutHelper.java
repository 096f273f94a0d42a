/*
 * Estimates how long a device inventory will take and turns that estimate into a suggested timeout
 * level from 1 to 4, or 0 when no increase is needed. Fabric time comes from counting zones,
 * switch ports and connected FC ports through the fabric manager service. Storage time comes from
 * counting pool volumes plus backend disks, which are found by database row counts or
 * physical-volume lookups. The seconds are converted to minutes and bucketed against fixed minute
 * thresholds, and a bucket is reported only when it is higher than the level read from the
 * connection settings properties file. getReturnCode then maps a level to a return code, while a
 * static flag records whether an ISD restart is required.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.director.tpc.service.ISCDeviceService;
import com.ibm.director.tpc.service.SCDeviceGroup;
import com.ibm.director.tpc.service.SCDeviceType;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single eagerly created instance is shared by all callers; apart from highestTimeoutLevel it
 * holds no per-instance state, and every estimate is recomputed from the services on each call.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class InventoryTimeOutHelper {
	private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
	private static String CLASSNAME = InventoryTimeOutHelper.class.getName();
	/**
	 * Created when the class is loaded, so getInstance never returns null and needs no locking.
	 */
	private static InventoryTimeOutHelper instance = new InventoryTimeOutHelper();
	/**
	 * Static, so the flag is shared by every caller in the JVM; it starts false and is changed
	 * only by requireISDRestart and norequireISDRestart.
	 */
	private static boolean needRestart = false;
	/**
	 * Upper bound used by getNextTimeoutLevel; it matches the highest level the bucketing methods
	 * can return.
	 */
	private int highestTimeoutLevel = 4;

    /**
     * MessageFormat treats a doubled single quote as one literal quote, so ''True'' reaches the
     * SQL as 'True', while {0} is replaced by the argument.
     */
    private String TPC_DB_DISKDRIVE_QUERY = "SELECT DISK_ID, DEVICE_ID, SPACE FROM TPCREPORT.DISKDRIVE WHERE SUBSYSTEM_ID={0} AND DETECTABLE=''True''";
    /**
     * {0} is replaced by the subsystem ID; getMDiskNumFromQuery uses only the number of rows
     * returned, not the selected columns.
     */
    private String TPC_DB_SVC_DISKDRIVE_QUERY = "SELECT B.DEVICE_ID, B.SPACE, B.STORAGE_EXTENT_ID, B.ELEMENT_NAME FROM TPCREPORT.BACKENDDISK B, TPCREPORT.STORAGESUBSYSTEM S where B.SUBSYSTEM_ID=S.SUBSYSTEM_ID AND B.SUBSYSTEM_ID={0}";
    /**
     * Used the same way as the previous query, counting rows from the storage extent table for the
     * non-controller members of the device group.
     */
    private String TPC_DB_TB_DISKDRIVE_QUERY = "SELECT B.DEVICE_ID, B.TOTAL_CAPACITY*512 AS SPACE, B.STORAGE_EXTENT_ID, B.ELEMENT_NAME FROM TPC.T_RES_STORAGE_EXTENT B, TPCREPORT.STORAGESUBSYSTEM S where B.SUBSYSTEM_ID=S.SUBSYSTEM_ID AND B.SUBSYSTEM_ID={0}";

    /**
     * getMDiskNumFromQuery appends host, port and schema to this prefix to build the JDBC URL.
     */
    private static final String JDBC_DB2_URL_PREFIX = "jdbc:db2://";

    /**
     * Estimated seconds of inventory per zone, switch port and connected FC port;
     * calculateFabricTimeConsumption multiplies each by its count and keeps only the largest
     * product.
     */
    private static final double EACH_ZONE_TIME_COST_SECON = 5.63;
    private static final double EACH_SWITCHPORT_TIME_COST_SECON = 6.42;
    private static final double EACH_FCPORT_TIME_COST_SECON = 1.13;
    /**
     * Seconds per backend disk or volume; the storage estimate is (mdisks + vdisks) times this
     * value, so 1000 items give 4500 s.
     */
    private static final double EACH_MDISK_VDISK_TIME_COST_SECON = 4.5;

    /**
     * Thresholds in minutes, compared inclusively: up to 60 suggests no change, up to 75 level 1,
     * up to 150 level 2, up to 300 level 3, and anything above 300 gives level 4.
     */
    private static final int DIRECTOR_INVENTORY_TIMEOUT_LEVEL0 = 60;
    private static final int DIRECTOR_INVENTORY_TIMEOUT_LEVEL1 = 75;
    private static final int DIRECTOR_INVENTORY_TIMEOUT_LEVEL2 = 150;
    private static final int DIRECTOR_INVENTORY_TIMEOUT_LEVEL3 = 300;
    private static final int DIRECTOR_INVENTORY_TIMEOUT_LEVEL4 = 480;

    /**
     * Volume-count thresholds for getSuggestedTimeoutLevelInSVCProbe, also compared inclusively;
     * counts above 4096 fall into level 4.
     */
    private static final int VOLUME_NUM_LEVEL0 = 800;
    private static final int VOLUME_NUM_LEVEL1 = 1024;
    private static final int VOLUME_NUM_LEVEL2 = 2048;
    private static final int VOLUME_NUM_LEVEL3 = 4096;
    /**
	 * Constructor for InventoryTimeOutHelper.
	 */
	private InventoryTimeOutHelper() {
	}

	/**
	 *
	 * @return singleton instance.
	 */
	public static InventoryTimeOutHelper getInstance() {
		return instance;
	}

	/**
	 * @return a boolean value to indicate whether
	 * an ISD restart is needed.
	 */
	public boolean isRestartNeeded () {
		return needRestart;
	}
	
	/**
	 * Clears the shared static flag, so every holder of the singleton then sees that no restart is
	 * needed.
	 */
	public void norequireISDRestart(){
		needRestart = false;
	}
	
	/**
	 * Sets the shared flag read by isRestartNeeded; nothing in this class clears it except
	 * norequireISDRestart.
	 */
	public void requireISDRestart() {
		needRestart = true;
	}
	
	/**
	 * This method has the FABRIC and SVC physical device combined inventory times calculated.
	 * 
	 * @param fabricService
	 * @param diskManagerService
	 * @return the suggested timeout level, or 0 if no increase is suggested
	 */
	public int suggestTimeoutLevel(IFabricManagerService fabricService, IDiskManagerService diskManagerService){
		String METHOD = "suggestTimeoutLevel";
		
		/**
		 * Fabic time consumption
		 */
		double allFabricTimeConsumption = calculateFabricTimeConsumption(fabricService);
		/**
		 * Physical device time consumption
		 */
		double allSVCStorageTimeConsumption = calculateSVCStorageTimeConsumption(diskManagerService);
		// Fabric and storage seconds are added before bucketing, so two estimates that are each
		// under the 60-minute threshold can together exceed it; for example, 2400 s + 1800 s = 70
		// min gives level 1.
		double allTimeConsumption = allFabricTimeConsumption + allSVCStorageTimeConsumption;
		double allTimeConsumptionInMin = allTimeConsumption/60;
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "Fabic time consumption(min):" + allFabricTimeConsumption/60);
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "SVC storage time consumption(min):" + allSVCStorageTimeConsumption/60);
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "Total time consumption(min):" + allTimeConsumptionInMin);
		}
		// The result is still filtered against the configured level, so it can be 0 even for a
		// long estimate.
		return suggestTimeOutLevel(allTimeConsumptionInMin);
	}
	
	/**
	 * This method has only the FABRIC device inventory times calculated
	 * 
	 * @param fabricService
	 * @return the suggested timeout level, or 0 if no increase is suggested
	 */
	public int suggestTimeoutLevel(IFabricManagerService fabricService){
		String METHOD = "suggestTimeoutLevel";
		
		/**
		 * Fabic time consumption
		 */
		double allFabricTimeConsumption = calculateFabricTimeConsumption(fabricService);
		
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "Fabic time consumption(min):" + allFabricTimeConsumption/60);
		}
		// A null service, no fabrics or a service exception all give 0 seconds here and therefore
		// level 0.
		return suggestTimeOutLevel(allFabricTimeConsumption/60);
		
	}
	
	/**
	 * This method has only the SVC physical device inventory times calculated. 
	 * 
	 * @param diskManagerService
	 * @return the suggested timeout level, or 0 if no increase is suggested
	 */
	public int suggestTimeoutLevel(IDiskManagerService diskManagerService){
		String METHOD = "suggestTimeoutLevel";
		
		/**
		 * Physical device time consumption
		 */
		double allSVCStorageTimeConsumption = calculateSVCStorageTimeConsumption(diskManagerService);
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "SVC storage time consumption(min):" + allSVCStorageTimeConsumption/60);
		}
		// A null service, a service exception or a subsystem of an unsupported type all yield 0
		// seconds here and therefore level 0.
		return suggestTimeOutLevel(allSVCStorageTimeConsumption/60);
	}
	
	/**
	 * Returns the suggested timeout level for the given estimated inventory time.
	 * 
	 * @param allTimeConsumptionInMin
	 * @return the suggested timeout level, or 0 if no increase is suggested
	 */
	private int suggestTimeOutLevel(double allTimeConsumptionInMin){
		String METHOD = "suggestTimeOutLevel";
		
		// Because each comparison is <=, exactly 75 minutes gives level 1, while 75.1 minutes
		// gives level 2.
		if(allTimeConsumptionInMin <=DIRECTOR_INVENTORY_TIMEOUT_LEVEL0){
			if(logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD,"Return default timeout level!");
				logger.exiting(CLASSNAME, METHOD);
			}
			// Level 0 bypasses returnSuggestValue, so the config file is not read in this case.
			return 0;
		}else if(allTimeConsumptionInMin <=DIRECTOR_INVENTORY_TIMEOUT_LEVEL1){
			return returnSuggestValue(1);
		}else if(allTimeConsumptionInMin <= DIRECTOR_INVENTORY_TIMEOUT_LEVEL2){
			return returnSuggestValue(2);
		}else if(allTimeConsumptionInMin <= DIRECTOR_INVENTORY_TIMEOUT_LEVEL3){
			return returnSuggestValue(3);
		}else{
			return returnSuggestValue(4);
		}
	}

	/**
	 * Returns the given level only if it is higher than the currently configured one.
	 * 
	 * @param suggestTimeoutLevel
	 * @return the suggested level, or 0 if it is not higher than the current level
	 */
	private int returnSuggestValue(int suggestTimeoutLevel) {
		String METHOD = "returnSuggestValue";
		// Reads the properties file on every call; a missing, empty or unparsable setting counts
		// as level 0, so any suggestion from 1 to 4 is then reported.
		int currentTimeoutLevel = getCurrentTimeoutLevel();
		
		if(logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD,"Return timeout level:"+suggestTimeoutLevel);
			logger.exiting(CLASSNAME, METHOD);
		}
		// Only a strict increase is reported: with level 2 configured, suggestions 1 and 2 both
		// give 0, and 3 gives 3.
		if(suggestTimeoutLevel>currentTimeoutLevel)
			return suggestTimeoutLevel;
		else
			return 0;
	}
	
	/**
	 * 1. Inventory fabrics, get all fabric Ids
	 * 2. Inventory switches, get all switch IDs
	 * 3. Inventory switch ports, get all switchport IDs
	 * 4. Inventory FCport connected to switchport IDs
	 * 5. Inventory zoneSets, get all zoneSet IDs
	 * 6. Inventory zones, get all zone IDs
	 * 
	*/
	private double calculateFabricTimeConsumption(IFabricManagerService fabricService) {
		String METHOD = "calculateFabricTimeConsumption(IFabricManagerService)";
		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }
		// Returns seconds, not a level; a missing service gives 0 seconds rather than an
		// exception.
		if(fabricService == null){
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"fabricService == null, return the default level 0");
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		}
		// The counters accumulate across all fabrics; fabricNum, switchNum and zoneSetNum are only
		// logged and do not enter the estimate.
		int fabricNum = 0;
		int switchNum = 0;
		int zoneSetNum = 0;
		int zoneNum = 0;
		int switchPortNum = 0;
		int fcPortNum = 0;
		// The dump buffers feed only the FINEST log output and have no effect on the result.
		StringBuffer dumpFabric = new StringBuffer ();
		StringBuffer dumpSwitch = new StringBuffer ();
		StringBuffer dumpZoneSet = new StringBuffer ();
		StringBuffer dumpZone = new StringBuffer ();
		StringBuffer dumpSwitchPort = new StringBuffer ();
		StringBuffer dumpFCPort = new StringBuffer ();
		try {
			// The switch, port and zone lookups below run once per fabric, switch, switch port or
			// zone set, so the number of service calls grows with the size of the topology.
			String [] fabricIDs = TpcFabricScaleChecker.discoverFabrics(fabricService);
			if (fabricIDs == null || fabricIDs.length == 0) {
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.WARNING, CLASSNAME, METHOD,"no fabric found, return the default level 0");
					logger.exiting(CLASSNAME, METHOD);
				}
				
				return 0;
			}
			fabricNum = fabricIDs.length;
			
			
			for(String fabricID : fabricIDs){
				String [] switchIDs = null;
				switchIDs = TpcFabricScaleChecker.discoverAllSwitches(fabricID, null, fabricService);
				switchNum += switchIDs.length;
				for(String switchID : switchIDs){
					String [] switchPorts = null;
					switchPorts = TpcFabricScaleChecker.discoverAllPortsForSwitch(switchID, null, fabricService);
					// A null port list skips only this switch; later switches are still counted.
					if(switchPorts == null)
						continue;
					switchPortNum += switchPorts.length;
					for(String switchPort : switchPorts){
						String [] fcPorts = null;
						// Counts the FC ports attached to one switch port; a null result skips
						// only that port.
						fcPorts = TpcFabricScaleChecker.discoverAllPortsConnected(switchPort, fabricService);
						if(fcPorts == null)
							continue;
						fcPortNum += fcPorts.length;
						dumpFCPort.append("fabricID:["+ fabricID 
												+"], SwitchID:[" + switchID 
												+ "]:, SwitchPortWWPN:[" + switchPort
												+ "]:FCPortWWPN:"+ Arrays.toString(fcPorts) 
												+ System.getProperty("line.separator"));
					}
					dumpSwitchPort.append("fabricID:["+ fabricID 
											+"], SwitchID:[" + switchID 
											+ "]:SwitchPortWWPN:"+ Arrays.toString(switchPorts) 
											+ System.getProperty("line.separator"));
				}
	
				String [] zoneSetNames = null;
				// Zone sets are walked for each fabric after all of that fabric's switches have
				// been processed.
				zoneSetNames = TpcFabricScaleChecker.discoverAllZoneSets(fabricID, false, fabricService);
				zoneSetNum += zoneSetNames.length;
				for(String zoneSet : zoneSetNames){
					String [] zones = null;
					zones = TpcFabricScaleChecker.discoverAllZones(fabricID, zoneSet, false, fabricService);
					// A null zone list skips only this zone set.
					if (zones == null)
						continue;
					zoneNum += zones.length;
					dumpZone.append("fabricID:["+ fabricID 
								+"]: ZoneSetID:[" + zoneSet 
								+ "], ZoneIDs:" + Arrays.toString(zones) 
								+ System.getProperty("line.separator"));
				}
				
				dumpSwitch.append("fabricID:["+ fabricID 
						+"]: SwitchIDs:" + Arrays.toString(switchIDs) 
						+ System.getProperty("line.separator"));
				
				dumpZoneSet.append("fabricID:["+ fabricID 
								+"]: ZoneSetIDs:" + Arrays.toString(zoneSetNames) 
								+ System.getProperty("line.separator"));
			}
			
			dumpFabric.append(Arrays.toString(fabricIDs));
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "Fabric Number:" + fabricNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "ZoneSet Number:" + zoneSetNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "Zone Number:" + zoneNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "Switch Number:" + switchNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "SwitchPort Number:" + switchPortNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "FCPort Number:" + fcPortNum);

				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Fabric ID:" 
																+ System.getProperty("line.separator") 
																+ dumpFabric.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Switch ID:" 
																+ System.getProperty("line.separator")
																+ dumpSwitch.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]SwitchPort ID:" 
																+ System.getProperty("line.separator") 
																+  dumpSwitchPort.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]ZoneSet ID:" 
																+ System.getProperty("line.separator") 
																+  dumpZoneSet.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Zone ID:" 
																+ System.getProperty("line.separator") 
																+ dumpZone.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]FCPorts connected to SwitchPort ID:" 
																+ System.getProperty("line.separator") 
																+  dumpFCPort.toString());
			}
			
			// For example, 10 zones, 20 switch ports and 30 FC ports give 56.3 s, 128.4 s and 33.9
			// s.
			double zonesTimeConsumption = zoneNum*EACH_ZONE_TIME_COST_SECON;
			double switchPortsTimeConsumption = switchPortNum*EACH_SWITCHPORT_TIME_COST_SECON;
			double fcPortsTimeConsumption = fcPortNum*EACH_FCPORT_TIME_COST_SECON;
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "zones inventory Time estimation:" + zonesTimeConsumption+"s");
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "switch ports inventory Time estimation:" + switchPortsTimeConsumption+"s");
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "fc ports inventory Time estimation:" + fcPortsTimeConsumption+"s");
			}
			// The largest of the three is returned instead of their sum, so in that example the
			// fabric estimate is 128.4 s, about 2.1 minutes.
			return Math.max(Math.max(zonesTimeConsumption,switchPortsTimeConsumption),fcPortsTimeConsumption);
		} catch (InvalidParameterException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"InvalidParameterException occurred, return the default timeout level 0", e);
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (TPCServerException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"TPCServerException occurred, return the default timeout level 0", e);
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (MissingParameterException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"MissingParameterException occurred, return the default timeout level 0", e);
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (TPCRemoteException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"TPCRemoteException occurred, return the default timeout level 0", e);
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} 
	}

	
	/**
	 * 1. get all storage subsystem IDs
	 * 2. get all storage subsystem tpcDeviceTypes
	 * 3. get all Volumes
	 * 4. get the mDisk number
	 * 
	*/
	private double calculateSVCStorageTimeConsumption(IDiskManagerService diskManagerService) {
		String METHOD = "calculateSVCStorageTimeConsumption(IDiskManagerService)";
		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }
		if(diskManagerService == null){
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"diskManagerService == null, return the default level 0");
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		}
		int storageSubSystemNum = 0;
		int mdiskNum = 0;
		int poolNum = 0;
		int vdiskNum = 0;
		
		StringBuffer dumpStorageSubSystem = new StringBuffer ();
		StringBuffer dumpPool = new StringBuffer ();
		StringBuffer dumpvDisk = new StringBuffer ();
		StringBuffer dumpmDisk = new StringBuffer ();
		try {
			//A.get all storage subsystem IDs
			String [] storageSubSystemIDs = diskManagerService.getStorageSubsystems(null);
			// No subsystems gives 0 seconds, which skips the attribute and device-type lookups.
			if (storageSubSystemIDs == null || storageSubSystemIDs.length == 0) {
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.WARNING, CLASSNAME, METHOD,"no storagesubsystem found, return the default level 0");
					logger.exiting(CLASSNAME, METHOD);
				}
				return 0;
			}
			storageSubSystemNum = storageSubSystemIDs.length;
			
			// The same DETECTABLE filter is passed to the pool, volume and physical-volume
			// lookups.
			HashMap<String, Object> filter = new HashMap <String, Object> ();
			filter.put("DETECTABLE", "1");
			
			//get all attributes
			HashMap<String, HashMap<String, Object>> hmattribs = new HashMap<String, HashMap<String,Object>>();
			// The loop below pairs entry i of the attribute array with storageSubSystemIDs[i], and
			// the map lets later steps look attributes up by subsystem ID.
			HashMap<String, Object> [] allAttribs = diskManagerService.getStorageSubsystemAttributes(storageSubSystemIDs, new String[]{"MODEL_ID", "TYPE", "SUBSYSTEM_ID", "USER_PROVIDED_NAME", "DISPLAY_NAME"});
			for(int i=0; i<storageSubSystemIDs.length; i++){
				hmattribs.put(storageSubSystemIDs[i], allAttribs[i]);
			}
			
			// For each subsystem, the pool volumes are first counted as vdisks, and then the
			// device type decides how backend disks are counted as mdisks.
			for(String storageSubSystemID : storageSubSystemIDs){
				//B.get all pool IDs
				String []poolIDs = diskManagerService.getStoragePoolsForSubsystem(storageSubSystemID, filter);
				// A null pool list skips only this subsystem, and a null volume list only that pool;
				// the others are still counted.
				if(poolIDs == null)
					continue;
				poolNum += poolIDs.length;
				for(String poolID:poolIDs){
					dumpPool.append("StorageSubSystem:["+storageSubSystemID+"]:PoolID:"
																	+poolID
																	+System.getProperty("line.separator"));
					//C.get all virtual mdisk/volume IDs
					String [] volumeIDs = diskManagerService.getStorageVolumesForPool(poolID, filter);
					if(volumeIDs == null)
						continue;
					// Volumes of every pool of every subsystem add to vdiskNum.
					vdiskNum += volumeIDs.length;
					for(String volumeID:volumeIDs)
						dumpvDisk.append("StorageSubSystem:["+storageSubSystemID+"]:PoolID:["+poolID
																		+"],Volume:"+volumeID
																		+System.getProperty("line.separator"));
				}
				
				String query = "";
				
				String modelID = (String)hmattribs.get(storageSubSystemID).get("MODEL_ID");
				String type = (String)hmattribs.get(storageSubSystemID).get("TYPE");
				// Concatenating with an empty string turns the ID into a String whatever its type,
				// so MessageFormat inserts it verbatim; a numeric argument would be formatted with
				// grouping, so 12345 would become 12,345.
				String subsysmteID = hmattribs.get(storageSubSystemID).get("SUBSYSTEM_ID")+"";
				// The user-provided name is preferred, and DISPLAY_NAME is used only when it is
				// null.
				String subsystemDisplayName = (String)hmattribs.get(storageSubSystemID).get("USER_PROVIDED_NAME");
                if(subsystemDisplayName == null){
                	subsystemDisplayName = (String)hmattribs.get(storageSubSystemID).get("DISPLAY_NAME");
                }
				if (logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "modelID:" + modelID);
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "type:" + type);
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "subsysmteID:" + subsysmteID);
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "displayname: " + subsystemDisplayName);
				}
				

		        // The device type is resolved from the service API version, the TYPE attribute,
		        // the model and the display name, and the device group is derived from that type.
		        ISCDeviceService deviceService = DataSourceActivator.getInstance().getSCDeviceService();
		        SCDeviceType deviceType = deviceService.getTypeByVersion(diskManagerService.getAPIVersion().getVersion(),type,new String[] { modelID, subsystemDisplayName });
		        SCDeviceGroup deviceGroup = deviceService.getDeviceGroup(deviceType);
				
				if (logger.isLoggable( Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, METHOD,"the storage device type: " + deviceType);
					logger.logp(Level.FINEST, CLASSNAME, METHOD,"the storage device group: " + deviceGroup);
				}
				
				//calculate the mdisk number for one Storage device except CIMOM type of the storage
				if (deviceType == SCDeviceType.SAN_VOLUME_CONTROLLER) { 
					// Controller type: every row of the backend disk query for this subsystem
					// counts as one mdisk.
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "Calculate SVC type storage mdisk!");
					query = MessageFormat.format(TPC_DB_SVC_DISKDRIVE_QUERY, subsysmteID);
					mdiskNum += getMDiskNumFromQuery(query);
				}else if (deviceGroup == SCDeviceGroup.SVC && deviceType != SCDeviceType.SAN_VOLUME_CONTROLLER) {	
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "Calculate v7000/Nimitz type storage mdisk!");
					query = MessageFormat.format(TPC_DB_TB_DISKDRIVE_QUERY, subsysmteID);
					mdiskNum += getMDiskNumFromQuery(query);
					
					String [] volumeIDs = diskManagerService.getPhysicalVolumesForSubsystem(storageSubSystemID, filter);
					if(volumeIDs != null){
						mdiskNum += volumeIDs.length;
						for(String volumeID:volumeIDs)
							dumpmDisk.append("StorageSubSystem:["+storageSubSystemID+"]:Physical Volumes:"+volumeID
																			+System.getProperty("line.separator"));
					}
				}else{
					// Any other device type ends the whole calculation with 0 seconds and discards
					// the counts already gathered for earlier subsystems.
					logger.logp(Level.WARNING, CLASSNAME, METHOD, "Calculate CIMOM type storage mdisk! Do not suggest timeout!");
					if(logger.isLoggable(Level.FINER)){	
						logger.exiting(CLASSNAME, METHOD);
					}
					return 0;
				}
				
				dumpStorageSubSystem.append("StorageSubSystem:["+storageSubSystemID+"]"+System.getProperty("line.separator"));
			}
			
			
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "storageSubSystem Number:" + storageSubSystemNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "mdisk Number:" + mdiskNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "pool Number:" + poolNum);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "vdisk Number:" + vdiskNum);
				
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Storagesubsystem IDs:" 
																+ System.getProperty("line.separator") 
																+  dumpStorageSubSystem.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Pool IDs:" 
																+ System.getProperty("line.separator") 
																+ dumpPool.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Volume IDs:" 
																+ System.getProperty("line.separator") 
																+ dumpvDisk.toString());
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]Physical mDisk ID:" 
																+ System.getProperty("line.separator") 
																+ dumpmDisk.toString());
				
			}
			// For example, 600 mdisks and 400 vdisks give 1000 × 4.5 = 4500 s, which is 75 minutes
			// and buckets to level 1.
			double disksTimeConsumption = (mdiskNum+vdiskNum)*EACH_MDISK_VDISK_TIME_COST_SECON;
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "MDISK and VDISK inventory Time estimation:" + disksTimeConsumption);
			}
			return disksTimeConsumption;
		} catch (InvalidParameterException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.logp(Level.SEVERE, CLASSNAME, METHOD,"InvalidParameterException occurred, return the default timeout level 0", e);
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (TPCServerException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"TPCServerException occurred, return the default timeout level 0", e);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (MissingParameterException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"MissingParameterException occurred, return the default timeout level 0", e);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} catch (TPCRemoteException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"TPCRemoteException occurred, return the default timeout level 0", e);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			
			return 0;
		} 

	}

	/**
	 * Opens a new database connection on each call, runs the given SQL and returns the number of
	 * rows; any failure, including a missing connection property, yields 0.
	 */
	private int getMDiskNumFromQuery(String query) {
		String METHOD = "getMDiskNumFromQuery";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }

        Connection connection = null;
        try {
        	Properties tpcConfig = ETPC_ConnectionCfg.getInstance()
					.getConnectionCfg();
			// Properties.getProperty returns null for a missing key, and calling toString on that
			// null throws a NullPointerException, which the generic catch turns into 0.
			String mTPC_User = tpcConfig.getProperty(
					"TPC.DeviceServer.User").toString();
			String mTPC_Pwd = tpcConfig.getProperty(
					"TPC.DeviceServer.Password").toString();
			String dbPort = tpcConfig.getProperty(
					"TPC.Database.Port").toString();
			String dbSchema = tpcConfig.getProperty(
					"TPC.Database.SchemaName").toString();
			String tpcIP = tpcConfig.getProperty(
					"TPC.DeviceServer.IP").toString();
			StringBuffer dumpMDiskID = new StringBuffer ();
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC user:" + mTPC_User);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC IP:" + tpcIP);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC DB Schema:" + dbSchema);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC DB Port:" + dbPort);
			}

			// For example, host h, port p and schema s give the prefix followed by h:p/s.
			String jdbcUrl = JDBC_DB2_URL_PREFIX + tpcIP + ":" + dbPort + "/"
					+ dbSchema;

			logger.logp(Level.FINEST, CLASSNAME, METHOD, "jdbcUrl:" + jdbcUrl);
			ResultSet rs = null;
            Statement stmt = null;
            // DriverManager throws SQLException when no driver accepts the URL or the login fails,
            // and the generic catch maps that to 0.
            connection = DriverManager.getConnection(jdbcUrl, mTPC_User, mTPC_Pwd);

			// 2. connect to TPC DB
			if (connection == null) {
				logger.logp(Level.WARNING, CLASSNAME, METHOD,
						"Established to TPC DB Connection failed, return 0");
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, METHOD);
				}
				return 0;
			}

			// 3. create stmt
            stmt = connection.createStatement();
            if (stmt == null) {
            	
            	logger.logp(Level.WARNING, CLASSNAME, METHOD, "Create stmt failed, return 0");
            	if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, METHOD);
				}
				return 0;
            }
			// 4. get mdiskNumber from query results
            rs = stmt.executeQuery(query);
            int num = 0;
			if(rs != null)
				while (rs.next()){
					dumpMDiskID.append("["+rs.getString("DEVICE_ID")+"],");
					num++;					
				}
			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "All mDisk Num:" + num);
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[DUMP]mDisks ID:" + dumpMDiskID.toString()+System.getProperty("line.separator")
																								+ dumpMDiskID.toString());
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			return num;
        } catch (Exception ex) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Get MDisk Number error", ex);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			return 0;
		} finally {
			// The connection is closed on every path, including the early returns, and a failure
			// to close is only logged.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.logp(Level.WARNING, CLASSNAME, METHOD, "Exception when close DB connection", e);
				}
			}
			
		}
	}
	
	/**
	 * This method is to get the return code according to the suggested timeout levels.
	 * 
	 * @param suggestTimeoutLevel
	 * @return the return code for the level, or 0 for any other level
	 */
	public int getReturnCode(int suggestTimeoutLevel){
		String METHOD = "getReturnCode";
     
        int returnCode = 0;
        // Levels 1 to 4 map to their suggestion constants; any other value, including 0, leaves
        // the code at 0.
        switch(suggestTimeoutLevel){
	        case 1:
	        	if (logger.isLoggable(Level.FINER)) {
	        		logger.logp(Level.WARNING, CLASSNAME, METHOD,"suggest increase timeout level To 1!");
	        		logger.exiting(CLASSNAME, METHOD);
	        	}
	        	returnCode = ETPC_Constants.TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_1;
	        	break;
	        case 2:
	        	if (logger.isLoggable(Level.FINER)) {
	        		logger.logp(Level.WARNING, CLASSNAME, METHOD,"suggest increase timeout level To 2!");
	        		logger.exiting(CLASSNAME, METHOD);
	        	}
	        	returnCode = ETPC_Constants.TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_2;
	        	break;
	        case 3:
	        	if (logger.isLoggable(Level.FINER)) {
	        		logger.logp(Level.WARNING, CLASSNAME, METHOD,"suggest increase timeout level To 3!");
	        		logger.exiting(CLASSNAME, METHOD);
	        	}
	        	returnCode = ETPC_Constants.TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_3;
	        	break;
	        case 4:
	        	if (logger.isLoggable(Level.FINER)) {
	        		logger.logp(Level.WARNING, CLASSNAME, METHOD,"suggest increase timeout level To 4!");
	        		logger.exiting(CLASSNAME, METHOD);
	        	}
	        	returnCode = ETPC_Constants.TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_4;
	        	break;
	        default:
	        	break;
        }
        
		return returnCode;
	}
	
	/**
	 * This method is to get the existing timeout level from config file.
	 * 
	 * @return the configured timeout level, or 0 if it is not set or cannot be read
	 */
	public int getCurrentTimeoutLevel(){
		String METHOD = "getCurrentTimeoutLevel";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }
		File file = null;
		Properties properties = new Properties();
		String productFolder = System.getProperty("twg.directory.root");
		// The path is the twg.directory.root system property, then a data folder, then the
		// properties file name.
		String configFile = productFolder +File.separator+"data"+ File.separator +"DefaultTpcConnectionSettings.properties";
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "configFile Path:" + configFile);
		}
		
		int timeoutlevel = 0;
		try {
			file =  new File (configFile);
			//read properties from the config file
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
			// An absent key defaults to the empty string, so an absent key and an empty value both
			// return 0.
			String level = properties.getProperty("director.timeout.level", "");
			if(level.isEmpty()){
				if (logger.isLoggable(Level.FINER)) {
	        		logger.exiting(CLASSNAME, METHOD, "No timeout key set in " 
	        							+ "DefaultTpcConnectionSettings.properties, reutrn 0.");
	        	}
				return 0;
			}
			
			// The value is not range-checked, so whatever integer is stored is returned and
			// compared by returnSuggestValue; non-numeric text goes to the NumberFormatException
			// branch.
			timeoutlevel = Integer.parseInt(level);
		} catch (IOException ex) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"Read configFile Error:" + configFile+", set as default");
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			return 0;
		}catch (NumberFormatException e) {
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "Parse timeout int error: " + e);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD);
			}
			return 0; 
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, METHOD, "timeout level:" + timeoutlevel);
		}
        return timeoutlevel;
	}
	
	public int getNextTimeoutLevel(){
		String METHOD = "getNextTimeoutLevel";
        int current = getCurrentTimeoutLevel();
        // A level equal to highestTimeoutLevel stays the same, and any other is incremented by
        // one, so an unset level of 0 gives 1 and 2 gives 3.
        int next = current == highestTimeoutLevel ? highestTimeoutLevel
                        : current + 1;
        if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, METHOD, "next timeout level:" + next);
        }    	
		return next;
	}

	/**
	 * @param volumenum
	 * @return the suggested timeout level for the given volume count, or 0 if no increase is suggested
	 */
	public int getSuggestedTimeoutLevelInSVCProbe(int volumenum) {
		final String METHOD = "getSuggestedTimeoutLevelInSVCProbe";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD, new Object[]{Integer.valueOf(volumenum)});
        }
		int suggestTimeoutLevel = 0;
		
		// Bucketing by volume count: 800 or fewer gives 0 without reading the config file, while
		// 900 suggests 1, 3000 suggests 3 and 5000 suggests 4, each still subject to
		// returnSuggestValue.
		if(volumenum<=VOLUME_NUM_LEVEL0){
			suggestTimeoutLevel = 0;
		}else if(volumenum<=VOLUME_NUM_LEVEL1){
			suggestTimeoutLevel = returnSuggestValue(1);
		}else if(volumenum <= VOLUME_NUM_LEVEL2){
			suggestTimeoutLevel = returnSuggestValue(2);
		}else if (volumenum <= VOLUME_NUM_LEVEL3){
			suggestTimeoutLevel = returnSuggestValue(3);
		}else{
			suggestTimeoutLevel = returnSuggestValue(4);
		}
		if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, METHOD, Integer.valueOf(suggestTimeoutLevel));
		}
		
		return suggestTimeoutLevel;
	}
}
