package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.scheduler.IJob;
import com.ibm.usmi.services.scheduler.IJobActivation;
import com.ibm.usmi.services.scheduler.IJobService;
import com.ibm.usmi.services.task.ITask;
import com.ibm.usmi.services.task.ITaskService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n" +
"\n" +
"Licensed Materials - Property of Acme Systems\n" +
"\n" +
"(C) Copyright Acme Systems 2012, 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Acme Systems\n" +
"\n" +
"\n")
public class DatasourceInventoryUtils {
	private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
	private static final String CLASSNAME = DatasourceInventoryUtils.class.getName();
	private static final String PROPERTIES_RESOURCE_TYPE_FARM = "Farm";
	private static final String PROPERTIES_RESOURCE_GUID = "Guid";
	private static final String PROPERTIES_RESOURCE_FARMTYPE = "FarmType";
	private static final String PROPERTIES_RESOURCE_FARMTYPE_EMSEMBLE = "StorageEnsemble";
	private static final String PROPERTIES_RESOURCE_SYSTEMID = "SystemId";
	private static final String PROPERTIES_RESOURCE_IPV4ADD = "IPv4Address";
	private static final String PROPERTIES_RESOURCE_IPV6ADD = "IPv6Address";
	
	/**
	 * Return code from the last farm lookup on this instance. It starts at -1 and is set to 6003,
	 * 6004 or 6005 by getStorageControlFarm. It is not reset between calls, so a value can carry
	 * over into a later call.
	 */
	int invRC = -1;	
	public DatasourceInventoryUtils() {}
	
	/**
	 * Gets the inventory of the storage control farm.
	 * @return inventory return code.
	 */
	public int getFarmInventory()
	{
		final String methodName = "getFarmInventory";
		
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, "getFarmInventory");
			
		}

		IManageableElementService imes = DataSourceActivator.getInstance().getMEPService();
		IManageableEndpoint farmMEP = null;
		boolean isInventoryCollectionSuccessful = false;
		ResourceInstance scFarm = null;
		String farmId = "";
		
		// Get the storage control farm.
		scFarm = this.getStorageControlFarm();
		// A 6003 (no farm) or 6004 (query exception) already set by the lookup is kept. Any other
		// value is replaced by the general 6002.
		if(scFarm == null) 
		{
			// Keep the more specific return code set while looking up the farm
			if(invRC != ETPC_Constants.INV_FARM_RCS_ERROR_CODE
				&& invRC != ETPC_Constants.INV_RESOURCE_NOT_FOUND_ERROR_CODE )
			{
				invRC = ETPC_Constants.INV_SCFARM_NOT_FOUND_ERROR_CODE;
				logger.logp(Level.WARNING, CLASSNAME, "getFarmInventory", "Inventory collection of the farm failed: A Storage Control Farm could not be found. Please discover farm");
			}	
			
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getFarmInventory");
			}
			return invRC;
		}

		// Obtain a MEP handle on the farm.
		farmId = scFarm.getProperty(PROPERTIES_RESOURCE_GUID).getValue();
		List<IManageableElement> elementList = imes.getByGUID(farmId);
		
		if ((elementList == null) || (elementList.size() <= 0)){
			logger.logp(Level.WARNING, CLASSNAME, "getFarmInventory", "Inventory collection of the farm failed: Farm is not a manageable endpoint." + "for Farm " + farmId);
			
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getFarmInventory");
			}
			return ETPC_Constants.INV_ME_ERROR_CODE;
		}
		else{
			// Only the first element for the farm GUID is used.
			farmMEP = (IManageableEndpoint)elementList.get(0);
		}
		
		if(farmMEP == null)
		{
			logger.logp(Level.WARNING, CLASSNAME, "getFarmInventory", "Inventory collection of the farm failed: Farm is not a manageable endpoint." + 
			                                                          "for Farm " + farmId);
			
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getFarmInventory");
			}
			return ETPC_Constants.INV_ME_ERROR_CODE;
		}
		
		isInventoryCollectionSuccessful = executeExtendedDiscovery(farmMEP);
		
		if (isInventoryCollectionSuccessful)
		{
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getFarmInventory");
			}
			return ETPC_Constants.COLLECT_INV_SUCCEED;
		}
		else
		{
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getFarmInventory");
			}
			return ETPC_Constants.COLLECT_INV_FAILED;
		}
		
	}
	
	/**
	 * Invokes tasks and waits for them to complete
	 * @param farmMEP the farm MEP.
	 * @return successful full inventory collection. 
	 */
	public boolean executeExtendedDiscovery(IManageableEndpoint farmMEP) {
		final String methodName = "executeExtendedDiscovery";

		// Log Entry
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, methodName);
		}
		
		String mepId = "";
		boolean isInventorySuccessful = false;
		boolean jobComplete = false;
		IJobActivation resultingJob = null;
		IJob job = null;
		Long jobId = null;
		int waitTime = 500;
		Locale locale = Locale.getDefault();
		ITaskService taskService = DataSourceActivator.getInstance().getTaskService();
		IJobService jobService = DataSourceActivator.getInstance().getJobService();
		ITask extDiscTask = null;
		
		// The identifier is used only in log text, for example "Farm<GUID:123>".
		mepId =  farmMEP.getResourceType() + "<GUID:" + farmMEP.getGUID() + ">";
		
		if (taskService == null)
		{
			logger.logp(Level.WARNING, CLASSNAME, methodName, "Task Service is null, cannot invoke the inventory task against " + mepId);
			if(logger.isLoggable(Level.FINEST))
			{
				logger.exiting(CLASSNAME, methodName, isInventorySuccessful);	
			}
			return isInventorySuccessful;
		}
		if (jobService == null)
		{
			logger.logp(Level.WARNING, CLASSNAME, methodName, "Job Service is null, cannot invoke the inventory task against " + mepId);
			if(logger.isLoggable(Level.FINEST))
			{
				logger.exiting(CLASSNAME, methodName, isInventorySuccessful);	
			}
			return isInventorySuccessful;
		}
		
		// The task is looked up by the fixed id "INVENTORY_TASK". If it is absent, nothing is
		// scheduled.
		extDiscTask = taskService.getByTaskID("INVENTORY_TASK");
		if (extDiscTask == null)
		{
			logger.logp(Level.WARNING, CLASSNAME, methodName, "Inventory task is null, cannot invoke the inventory task against " + mepId);
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, methodName, isInventorySuccessful);	
			}
			return isInventorySuccessful;
		}
		
		// We have an MEP and a task. 
		if(extDiscTask != null)
		{
				// Obtain task title
				List<ITask> tasks = new ArrayList<ITask>();
				tasks.add(extDiscTask);
				String taskTitle = extDiscTask.getDisplayInfo().getTitle(locale); 
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,locale);
				// Assemble job name
				String jobName = taskTitle + " - " + df.format(new Date().getTime());
				
				// Add the MEP to a Collection (overkill needed for API)
				List<IManageableElement> meList = new ArrayList<IManageableElement>();
				meList.add(farmMEP);
				
				List<Property> propList = new ArrayList<Property>();
				
				// These properties select the inventory profile. If creating them throws, the job
				// is still created with whatever properties were added before the failure.
				try {
					propList.add(new Property("INVENTORY_PROFILEID", new String[] { "default.Flex.All" }, 20));
					propList.add(new Property("INVENTORY_PROFILE_NAME", new String[] { "Flex All Inventory" }, 20));
					if(logger.isLoggable(Level.FINER))
					{
						logger.logp(Level.FINER, CLASSNAME, methodName, "Creating Inventory Task for " + mepId);
					}
				} catch (ResourceCollectionException rce) {
					logger.logp(Level.WARNING, CLASSNAME, methodName, "Unable to execute inventory collection" +
							"due to eception when collecting inventory profile properties: ", rce);
				}
				
				// Create and execute our task
				try{
					// Job settings: start now, no end date, no recurrence, at most 10 retries 30
					// minutes apart, no concurrency limit.
					jobId =  jobService.addJob(jobName,								//job name
							 tasks,                                                 //task definition
							 meList,                                    		//MEP List
							 0,																	//(Optional) Child-Job failure mode
							 10,                                                               // (Optional) # Times to retry job
							 30,                                               //(Optional) minute period between retries
							 new Date(),                                                    // start date
							 null,                                                       //no end date
							 null,                                                            //Recur pattern
							 0,		                                                         //recurrence count
							 0,                                           // day of month
							 0,    //months of the year
							 0,    // weeks of the year
							 0,    //days of the week
							 0,									//repeat every x units
							 null,								//repeat end date
									propList,															//task specific properties
								"",																		//OID for task specific properties
									0,																//concurrent limit
									-1,																//scheduler ID to run on
									-1L,																//notification ID
									"",																//(Optional) OID of credential resource
									locale);											//Locale to run job on
				}
				catch (MessageException me){
					logger.logp(Level.WARNING, CLASSNAME, methodName, "Inventory collection of the farm failed: Creating Inventory Task for " + mepId + "failed with exception", me);
					return isInventorySuccessful;
				}
				
				if (jobId != null) {
					// Get the created job
					job = jobService.getJob(jobId);
				}
				else {
					logger.logp(Level.WARNING, CLASSNAME, methodName, "Inventory collection of the farm failed" + "with null JobID.");
					return isInventorySuccessful;
				}
				
				// Execute the job 
				boolean executionSuccess = false;
				if(logger.isLoggable(Level.FINEST))
				{
					logger.logp(Level.FINEST, CLASSNAME, methodName, "Executing inventory job against " + mepId);
				}
				// Only the first activation is polled. If the job has none, resultingJob stays
				// null and the inventory counts as failed.
				executionSuccess = jobService.executeJob(job);
				List<IJobActivation> jobActivations = job.getActivations();
				if(jobActivations != null && !jobActivations.isEmpty())
					resultingJob = job.getActivations().get(0);

				if (!executionSuccess || resultingJob == null)
				{
					logger.logp(Level.WARNING, CLASSNAME, methodName, "Failed execution of inventory job <job ID: " + jobId + "> against " + mepId);
					if(logger.isLoggable(Level.FINER))
					{
						logger.exiting(CLASSNAME, methodName, isInventorySuccessful);	
					}
					return isInventorySuccessful;
				}
		
				// Now we wait for this to finish
				while(!jobComplete) 
				{
					int status = resultingJob.getStatus();
					if(status == -1)
					{
							isInventorySuccessful = true;
							jobComplete = true;
					}
					else if(status == -2)
					{
							isInventorySuccessful = false;
							jobComplete = true;
					}
					else
					{
						try {
							Thread.sleep(waitTime);
						} catch (InterruptedException ie) {
								logger.logp(Level.WARNING, CLASSNAME, methodName, "Exception occured while waiting for inventory job to complete: ", ie);
								Thread.currentThread().interrupt();
								jobComplete = true;
						}
					}
				}
		}
		
		// Log Exit
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, methodName);
		}
		
		return isInventorySuccessful;
	}
	
	/**
	 * Obtain the ResourceInstance of the Storage Control Farm.
	 * 
	 * @return the Resource Instance of the Storage Control Farm, or null.
	 */
	public ResourceInstance getStorageControlFarm()
	{
		final String METHOD = "getStorageControlFarm";

		// Log Entry
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, "getStorageControlFarm");
		}

		ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
		
		// Obtain inventory resource filter for the appropriate Storage Control Farm in the association
		ResourceFilter filter = getSCFarmFilter();
		
		// The filter is null only when the local host address cannot be resolved.
		if(filter == null)
		{
			logger.logp(Level.WARNING, CLASSNAME, "getStorageControlFarm", "Inventory collection of the farm failed: The server can't resolve the local IP address.");
			
			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getStorageControlFarm");
			}
			invRC = ETPC_Constants.INV_FARM_LOCALIP_NOT_RESOLVED_CODE;
			
			return null;
		}
		
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(filter);
		
		// Starts as an empty array so that the length check below treats a missing result the same
		// as no match.
		ResourceInstance []farmList = new ResourceInstance[]{};
		
		try 
		{
		    farmList = rcs.getResources(criteria);
		} 
		catch (Exception rce) 
		{
			logger.logp(Level.WARNING, CLASSNAME, "getStorageControlFarm", "Inventory collection of the farm failed: Unable to get the Farm Resource due to an exception while querying for farms: ", rce);

			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getStorageControlFarm");
			}
			
			invRC = ETPC_Constants.INV_FARM_RCS_ERROR_CODE;
			return null;
		}
		
		if( ( farmList == null ) || ( farmList.length <= 0 ) )
		{
			invRC = ETPC_Constants.INV_RESOURCE_NOT_FOUND_ERROR_CODE;
			logger.logp(Level.WARNING, CLASSNAME, "getStorageControlFarm", "Inventory collection of the farm failed: A storage ensemble farm resource could not be found.");

			if(logger.isLoggable(Level.FINER))
			{
				logger.exiting(CLASSNAME, "getStorageControlFarm");
			}
			
			return null;
		}

		// Log Exit
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, "getStorageControlFarm");
		}

		// When several farms match, the first returned is taken.
		return farmList[0];
	}
	
	/**
	 * Obtains the proper Filter for the server's Storage Control farm.
	 * 
	 * @return the Resource Filter of the Storage Control Farm.
	 */
	public ResourceFilter getSCFarmFilter()
	{
		final String METHOD = "getSCFarmFilter";

		// Log Entry
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, "getSCFarmFilter");
		}
		
		// Discover the local IP address of the server so we can look for its containing farm.
		String localIP = null;
		
		try 
		{
			localIP = InetAddress.getLocalHost().getHostAddress();
		} 
		catch (UnknownHostException e) 
		{
			// Can't get the IP for this server
			logger.logp(Level.SEVERE, CLASSNAME, "getSCFarmFilter", "Exception while getting hostname: " + e.getMessage(), e);
			return null;
		}
		
		// Obtain the Storage Control farm.
		String filterString = "FarmType contains '" + PROPERTIES_RESOURCE_FARMTYPE_EMSEMBLE + "' AND (";
				
		// A colon marks an IPv6 address. Both the bare and the bracketed forms are accepted,
		// because either may be stored.
		if (localIP.contains( ":" ))
			filterString += PROPERTIES_RESOURCE_IPV6ADD + " array-contains '" + localIP +"' OR " +
				PROPERTIES_RESOURCE_IPV6ADD + " array-contains '[" + localIP + "]'";
		else
			filterString += PROPERTIES_RESOURCE_IPV4ADD + " array-contains '" + localIP +"'";

		// Retrieve whether the server is HA enabled.  For HA enabled servers, the farm could be
		// discovered using the floating IPs.
		boolean isHA = Boolean.parseBoolean(System.getProperty("com.ibm.director.HAEnabled"));
		if(isHA)
		{
			List<String> floatIPs = IpAddrUtil.getPreferredDirectorServerIP();
			if (floatIPs != null && floatIPs.size() > 0)
			{
				for(String floatIP:floatIPs)
				{
					// Each floating IP is normalized before matching, and any that normalize to
					// null are skipped. Each one adds an OR term inside the same parentheses.
					String standardfIP = IpAddrUtil.getManageableIPAddress(floatIP);
					if(standardfIP != null)
					{
						if (standardfIP.contains( ":" ))
							filterString += " OR " + PROPERTIES_RESOURCE_IPV6ADD + " array-contains '" + standardfIP +"' OR " +
									PROPERTIES_RESOURCE_IPV6ADD + " array-contains '[" + standardfIP + "]'";
						else
							filterString += " OR "+PROPERTIES_RESOURCE_IPV4ADD + " array-contains '" + standardfIP +"'";
					}
				}
			}
		}
		
		
		// This closes the parenthesis opened after "AND (", so the address terms are grouped and
		// AND-ed with the farm type.
		filterString += ")";		
		
		// Build the resource filter from the filter string
		if(logger.isLoggable(Level.FINEST))
		{
			logger.logp(Level.FINEST, CLASSNAME, "getSCFarmFilter","Filter string is set to:" + filterString);
		}
		ResourceFilter resourceFilter = new ResourceFilter(PROPERTIES_RESOURCE_TYPE_FARM, null, filterString);
		
		// Log Exit
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, "getSCFarmFilter");
		}
				
		return resourceFilter;
	}
	
	/**
	 * Gets the Farm System ID for the given host name.
	 * 
	 * @param hostName the host name of the storage control farm of interest.
	 * @return System ID of the farm.
	 */
    public String getFarmSystemID(String hostName)
	{
		final String methodName = "getFarmOID";
		
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, methodName);
		}
		String systemID = "";
		//Get the farm associated with this provider
		ResourceInstance[] farmlist = ResourceDBUtils.getResourceByPropertySubValue(hostName,PROPERTIES_RESOURCE_TYPE_FARM, PROPERTIES_RESOURCE_SYSTEMID);
		if ((farmlist != null) && (farmlist.length > 0))
		   systemID = farmlist[0].getProperty(PROPERTIES_RESOURCE_SYSTEMID).getValue();
		
		// Log exit
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, methodName);
		}
		return systemID;
	}
	
     /**
      * Same lookup as getFarmSystemID, but returns the whole first matching farm, or null when
      * none match.
      */
     public ResourceInstance getFarmRIfromHostName(String hostName)
	{
		final String methodName = "getFarmRI";
				
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, "getFarmRI");
		}
		
		ResourceInstance[] farmlist = null;
		ResourceInstance theFarm = null;
		//Get the farm associated with this provider
		farmlist = ResourceDBUtils.getResourceByPropertySubValue(hostName,PROPERTIES_RESOURCE_TYPE_FARM, PROPERTIES_RESOURCE_SYSTEMID);
		if ((farmlist != null) && (farmlist.length > 0))
		   theFarm = farmlist[0];
		
		// Log exit
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, "getFarmRI");
		}
		return theFarm;
	}
	
	
}
