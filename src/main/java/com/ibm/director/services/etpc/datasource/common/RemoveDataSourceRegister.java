package com.ibm.director.services.etpc.datasource.common;

import com.ibm.director.services.etpc.datasource.cim.CIMFabricDataSourceRegister;
import com.ibm.director.services.etpc.datasource.cim.CIMStorageDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.DS8KDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.SVCDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.XIVDataSourceRegister;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 **
 *<P>
 * This class is responsible for removing data sources from the TPC server based
 * on the information that is provided.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2012 "
    + "All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n\n")
public class RemoveDataSourceRegister
{
    /**
     * This is the class name for use in trace points.
     */
    private static final String CLASS = RemoveDataSourceRegister.class.getName();

    /**
     * This is the logger to use for trace points.
     */
    private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");

    /**
     * This is a reference to the singleton instance of this class.
     */
    private static RemoveDataSourceRegister removeDataSourceRegisterInstance = null;

    /**
     * This is the no argument constructor for this class.
     */
    private RemoveDataSourceRegister()
    {
        super();
    }

    /**
     * This method is used to return a reference to the singleton instance of
     * the <code>RemoveDataSourceRegister</code> class.
     *
     * @return A reference to the singleton instance of the
     *         <code>RemoveDataSourceRegister</code> class.
     */
    public synchronized static RemoveDataSourceRegister getInstance()
    {
        // Synchronized, so concurrent callers get the same single instance.
        if (removeDataSourceRegisterInstance == null)
        {
            removeDataSourceRegisterInstance = new RemoveDataSourceRegister();
        }

        return removeDataSourceRegisterInstance;
    }

    /**
     * This method is responsible for removing a data source for the TPC server.
     *
     * @param inCategory
     *            The category of the data source.
     * @param inIpAddress
     *            The IP address of the data source to be removed.
     * @param inPort
     *            The port number used to communicate with the data source.
     * @param inProtocol
     *            The protocol to communicate with the data source.
     * @return A status code indicating the status of the method call.
     * @throws eTPCException
     *             An exception is thrown when an unexpected error occurs.
     */
    public int removeDatasource(String inCategory, String inIpAddress, String inPort, String inProtocol) throws eTPCException 
    {
	final String METHOD = "removeDatasource";

	Level origLevel = logger.getLevel();
        // The level is raised so this request is logged even when the logger is set quieter; the
        // original level is restored right after, and may be null, meaning it is inherited.
        logger.setLevel(Level.INFO);

	logger.logp(Level.INFO, CLASS, METHOD,
		"Call to remove datasource with parameters: \n" 
		       +  "Category = " + inCategory + "\n"
		       +  "ipAddress = " + inIpAddress + "\n"
		       +  "port = " + inPort + "\n"
		       +  "protocol = " + inProtocol);

        logger.setLevel(origLevel);

        ListDataSourceRegister datasourceLister = new ListDataSourceRegister();
        List<DataSource_Object> datasourcesToRemove = null;

	try 
	{
	    // Null filter arguments here match any value, going by how this method uses them, so one
	    // request can yield several data sources to remove.
	    datasourcesToRemove = datasourceLister.listDatasource(inCategory, null, inIpAddress, inPort, 
			                                          inProtocol, null, null, null);
	} catch (eTPCException e) {
	    logger.logp(Level.SEVERE, CLASS, METHOD, "Exception occurred getting datasource list for removal.", e);
	    throw e;
	}

	return removeDatasources(datasourcesToRemove);
    }

    /**
     * Remove datsources in the List datasourcesToRemove from the TPC server.
     * 
     * @param datasourcesToRemove
     *	      A List of data sources to remove from the TPC server.
     * @return The return code indicating whether the removal of the data source
     *         was successful.
     * @throws eTPCException
     */
    public int removeDatasources(List<DataSource_Object> datasourcesToRemove) throws eTPCException
    {
	final String METHOD = "removeDatasources";

    	if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS, METHOD);

        // Stays -1 when the list is empty; otherwise it holds only the code from the last data
        // source removed.
        int returnCode = ETPC_Constants.REMOVE_DATA_SOURCE_FAILED;

        // verify Storage Control server is running before trying remove data source.
        if (!ETPC_ConnectionTest.iseTPCServerRunning()) {
            logger.logp(Level.WARNING, CLASS, METHOD, "Storage Control server is not running ");
            throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE);
        }

	// A null list throws NullPointerException here. The first exception stops the loop, so data
	// sources earlier in the list stay removed.
	for (DataSource_Object datasource : datasourcesToRemove)
	{
	    String datasourceCategory = datasource.getCategory();

	    // An "SVC" category goes through removeNAPIDS, which uses the SVC handler.
	    if ("SVC".equalsIgnoreCase(datasourceCategory)) 
	    {
		try 
		{
		    returnCode = removeNAPIDS(datasource);
		} catch (eTPCException e) {
		    throw e;
		}
	    } else if ("ds8k".equalsIgnoreCase(datasourceCategory)) 
	    {
		DS8KDataSourceRegister ds8kHandler = DS8KDataSourceRegister.getInstance();
		String managedIP = datasource.getManagementIP();

		try 
		{
		    returnCode = ds8kHandler.removeDS8K(managedIP);
		    if (logger.isLoggable(Level.FINEST)) 
		    {
			logger.logp(Level.FINEST,
				CLASS, METHOD, 
				"DS8KDataSourceRegister.removeDS8K(" + managedIP + 
				") returned return code " + returnCode);
		    }
		} catch (eTPCException e) {
		    logger.logp(Level.WARNING, CLASS, METHOD, "Exception occurred removing datasource." + managedIP, e);
		    throw e;
		}
	    } else if ("XIV".equalsIgnoreCase(datasourceCategory))
	    {
		XIVDataSourceRegister xivHandler = XIVDataSourceRegister.getInstance();
		String managedIP = datasource.getManagementIP();

		try 
		{
		    returnCode = xivHandler.removeXIV(managedIP);
		    if (logger.isLoggable(Level.FINEST))
		    {
			logger.logp(Level.FINEST,
				CLASS, METHOD, 
				"XIVDataSourceRegister.removeXIV(" + managedIP + ") returned" + " return code " + returnCode);
		    }
		} catch (eTPCException e) {
		    logger.logp(Level.WARNING, CLASS, METHOD, "Exception occurred removing datasource." + managedIP, e);
		    throw e;
		}
	    } else if ("FABRIC".equalsIgnoreCase(datasourceCategory)) 
	    {
		CIMFabricDataSourceRegister cimFabricHandler = CIMFabricDataSourceRegister.getInstance();
		String managedIP = datasource.getManagementIP();
		String protocol = datasource.getProtocol();
		String port = datasource.getPort();

		try 
		{
		    returnCode = cimFabricHandler.removeFabricCIMOM(protocol, managedIP, port);
		    if (logger.isLoggable(Level.FINEST)) 
		    {
			logger.logp(Level.FINEST, CLASS, METHOD,
				"CIMFabricDataSourceRegister.removeFabricCIMOM(" + protocol + ","
					+ managedIP + "," + port + ") returned" + " return code " + returnCode);
		    }
		} catch (eTPCException e) {
		    logger.logp(Level.WARNING, CLASS, METHOD, "Exception occurred removing datasource." + managedIP, e);
		    throw e;
		}
	    } else if ("STORAGE".equalsIgnoreCase(datasourceCategory))
	    {
		try 
		{
		    returnCode = removeCIMOMDS(datasource);
		} catch (eTPCException e) {
		    throw e;
		}

	    } else 
	    {
		// An unknown category is tried as a CIM storage device first, then as an SVC device. Only
		// a return of 4 counts as success, and if both attempts fail the error is 1021.
		String msg = (new StringBuilder()).append("The category ").append(datasourceCategory)
			.append(" does not match the Storage Control ").append("supported categories.").toString();
		logger.logp(Level.WARNING, CLASS, METHOD, msg);
		try 
		{
		    logger.logp(Level.WARNING, CLASS, METHOD,
			    "Trying to remove datasource with category " + datasourceCategory
				    + " as a cimom device.");
		    returnCode = removeCIMOMDS(datasource);
		    if (returnCode != ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED) 
		    {
			logger.logp(Level.WARNING, CLASS, METHOD,
				"Failed to remove datasource with category " + datasourceCategory
					+ " as a cimom device.  Failed return code is: " + returnCode);
			try 
			{
			    logger.logp(Level.WARNING, CLASS, METHOD,
				    "Trying to remove datasource with category " + datasourceCategory
					    + " as a napi device.");
			    returnCode = removeNAPIDS(datasource);
			    if (returnCode != ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED)
			    {
				logger.logp(Level.WARNING, CLASS, METHOD,
					"Failed to remove datasource with category " + datasourceCategory
						+ " as a napi device.  Failed " + 
						"return code is: " + returnCode);
				// This exception is caught by the inner catch just below, which logs it again and
				// throws a new 1021.
				throw new eTPCException(
					"The data source could not be removed because the category did not " +
							"match any of the supported categories.", ETPC_Constants.REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE);
			    }
			} catch (eTPCException e) 
			{
			    logger.logp(Level.WARNING, CLASS, METHOD, 
				    "Failed to remove datasource with category " + datasourceCategory
					    + " as a napi device.  Reason: ", e);
			    // This 1021 is passed on by the outer catch without a second napi attempt.
			    throw new eTPCException(
				    "The data source could not be removed because the category did not" + 
				    " match any of the supported categories.", ETPC_Constants.REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE);
			}
		    }
		} catch (eTPCException e) 
		{
		    if (e.getErrorcode() == ETPC_Constants.REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE) throw e;
		    logger.logp(Level.WARNING, CLASS, METHOD,
			    "Failed to remove datasource with category " + datasourceCategory
				    + " as a cimom device.  Reason: ", e);
		    try 
		    {
			logger.logp(Level.WARNING, CLASS, METHOD,
				"Trying to remove datasource with category " + datasourceCategory
					+ " as a napi device.");
			returnCode = removeNAPIDS(datasource);
			if (returnCode != ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED) 
			{
			    logger.logp(Level.WARNING, CLASS, METHOD,
				    "Failed to remove datasource with category " + datasourceCategory
					    + " as a napi device.  Failed " + 
					    "return code is: " + returnCode);
			    throw new eTPCException(
				    "The data source could not be removed because the category did not " + 
				    "match any of the supported categories.",ETPC_Constants.REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE);
			}
		    } catch (eTPCException napiE) 
		    {
			logger.logp(Level.WARNING, CLASS, METHOD,
				"Failed to remove datasource with category " + datasourceCategory
					+ " as a napi device.  Reason: ", napiE);
			throw new eTPCException(
				"The data source could not be removed because the category did not " + 
				"match any of the supported categories.", ETPC_Constants.REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE);
		    }

		}
	    } 
	}
	
	// Logged at every level, unlike the entering trace above, which only runs when FINER is
	// enabled.
	logger.exiting(CLASS, METHOD, Integer.valueOf(returnCode));

        return returnCode;
    }

    /**
     * This method is used to remove a data source through the SVC handler
     * from the TPC server.
     * 
     * @param datasource
     *            This is the data source to be removed from the TPC server.
     * @return The return code indicating whether the removal of the data source
     *         was successful.
     * @throws eTPCException
     *             An exception is thrown when the removal fails.
     */
    private int removeNAPIDS(DataSource_Object datasource) throws eTPCException 
    {
	final String METHOD = "removeNAPIDS";

        SVCDataSourceRegister svcHandler = SVCDataSourceRegister.getInstance();
        String managedIP = datasource.getManagementIP();

        try 
        {
            // Any category routed here, whatever it is, is removed by management IP alone through
            // the SVC handler.
            int returnCode = svcHandler.removeSVC(managedIP);
            if (logger.isLoggable(Level.FINEST)) 
            {
        	logger.logp(Level.FINEST, CLASS, METHOD,
        		"SVCDataSourceRegister.removeSVC(" + managedIP + ") returned "
        			+ "return code " + returnCode);
            }
            return returnCode;
	} catch (eTPCException e) 
	{
	    logger.logp(Level.WARNING, CLASS, METHOD, "Exception occurred removing datasource." + managedIP, e);
	    throw e;
        }
    }

    /**
     * This method is used to remove a data source through the CIM storage
     * handler from the TPC server.
     * 
     * @param datasource
     *            This is the data source to be removed from the TPC server.
     * @return The return code indicating whether the removal of the data source
     *         was successful.
     * @throws eTPCException
     *             An exception is thrown when the removal fails.
     */
    private int removeCIMOMDS(DataSource_Object datasource) throws eTPCException 
    {
	final String METHOD = "removeCIMOMDS";

        CIMStorageDataSourceRegister cimStorageHandler = CIMStorageDataSourceRegister.getInstance();
        String managedIP = datasource.getManagementIP();
        String protocol = datasource.getProtocol();
        String port = datasource.getPort();

        try 
        {
            // Unlike the SVC route, protocol, IP and port are all passed on to identify the CIM
            // server.
            int returnCode = cimStorageHandler.removeStorageCIMOM(protocol, managedIP, port);
            if (logger.isLoggable(Level.FINEST)) 
            {
        	logger.logp(Level.FINEST, CLASS, METHOD,
        		"CIMStorageDataSourceRegister.removeStorageCIMOM(" + protocol + "," + managedIP + ","
        			+ port + ") returned" + " return code " + returnCode);
            }
            return returnCode;
	} catch (eTPCException e) 
	{
	    logger.logp(Level.WARNING, CLASS, METHOD, "Exception occurred removing datasource." + managedIP, e);
	    throw e;
        }
    }
}
