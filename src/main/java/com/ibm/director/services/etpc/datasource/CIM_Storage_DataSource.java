package com.ibm.director.services.etpc.datasource;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.ETPC_DataSource;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright
(
 "\n\nLicensed Materials - Property of Example Holdings\n\n(C) Copyright Example Holdings 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.\n\n\n"
)

public class CIM_Storage_DataSource extends ETPC_DataSource
{
   private CIM_Storage_DataSource_Register cimom_ds = null;
   private Properties cfgDataItems = null;
   private static Logger logger = Logger.getLogger("com.ibm.director.services.etpc.datasource");
   private static final String CLASSNAME = CIM_Storage_DataSource.class.getName();

   // Fields for use by the adds / removes and UI.
   private String      CIMOM_Alias = null;
   private String      CIMOM_Protocol = null;
   private String      CIMOM_User = null;
   private String      CIMOM_Pwd = null;
   private String      CIMOM_Namespace = null;
   private String      CIMOM_IP = null;
   private String      CIMOM_Port = null;
   private String      CIMOMUrl = null;
   private ArrayList<String> DeviceList = null;

    public CIM_Storage_DataSource(String dataSourceType)
    {
       super(dataSourceType);
    }

    // Does the same as validateTPCConfiguration.
    public void validateTPCConfiguration_01() throws eTPCException
    {
    	// Get Connection parameters from the ETPC_ConnectionCfg object
        cfgDataItems = ETPC_ConnectionCfg.getInstance();
    }

    // Must run before configure, because the register is built from cfgDataItems.
    @Override
    public void validateTPCConfiguration() throws eTPCException
    {
        // Get Connection parameters from the ETPC_ConnectionCfg object
        cfgDataItems = ETPC_ConnectionCfg.getInstance();
    }

    /**
     * Configures a storage subsystem CIMOM data source for the TPC services
     * @param  (String alias -  name of the CIMOM)
     * @param  (String protocol - http or https)
     * @param  (String user - Authorized CIM User ID required to get access for the CIMOM)
     * @param  (String pwd - Authorized CIM pwd required to get access for the CIMOM)
     * @param  (String namespace - name of the namespace the CIM operations take place in)
     * @param  (String ip - IP address of the CIMOM where the storage subsystem is managed)
     * @param  (String port - Port number of the CIMOM that discovers / manages the storage subsystem)
     */
    public void configure(String alias, String protocol, String user, String pwd, String namespace, String ip, String port)
    throws eTPCException
    {
        logger.log(Level.FINE, "<--- Start CIMOM Storage Subsystems Data Source configuration --->");

        try{
			cimom_ds = new CIM_Storage_DataSource_Register(cfgDataItems);
		}catch(eTPCException e){
			throw e;
		}

		CIMOM_Protocol = protocol;
		CIMOM_IP = ip;
		CIMOM_Port = port;
		// IPv6 addresses are put in brackets for the URL
        try {
        	// Both the check and any name lookup go through InetAddress; a host name that resolves
        	// to IPv6 also gets brackets, and a name that cannot be resolved stops configure.
        	if(InetAddress.getByName(ip) instanceof Inet6Address){
            	// Example: "fe80::1" becomes "[fe80::1]"; unlike the fabric path, no canonical
            	// host name lookup is done.
            	CIMOM_IP = "[" + ip +"]";
        	}
        } catch (UnknownHostException e) {
        	throw new eTPCException("UnknownHostException in CIM_Stoarge_Datasource: " + e.getMessage());
        }
        if(logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE,"<--- The CIM IP address is --->" + CIMOM_IP);	

		// Only an add type keeps the credentials and namespace, and only a remove type builds
		// CIMOMUrl; other types set protocol, IP and port alone.
		if (this.dataSourceType.equalsIgnoreCase("Add_CIM_SS_DataSource"))
        {
			CIMOM_Alias = alias;
			CIMOM_User = user;
			CIMOM_Pwd = pwd;
			CIMOM_Namespace = namespace;
        }
        else if (this.dataSourceType.equalsIgnoreCase("Remove_CIM_SS_DataSource"))
		{
            CIMOMUrl = CIMOM_Protocol + "://" + CIMOM_IP + ":" + CIMOM_Port;
        }

    }

    /**
     * Adds a CIMOM data source to the TPC service.
     * @return  4 when discovery and probe succeeded, -1 otherwise
     */
    @Override
    public int addDataSource() throws eTPCException
    {
    	int discoverRet = 0;
        int probeRet = 0;

        try
        {
            cimom_ds.add_StorageSubsystem_CIMOM(CIMOM_Alias, CIMOM_Protocol, CIMOM_User, CIMOM_Pwd, CIMOM_Namespace, CIMOM_IP, CIMOM_Port);
            discoverRet = cimom_ds.discoverStorage_CIMOMs();
            probeRet = cimom_ds.probeStorageSubsystem();
        }
        catch(eTPCException e)
        {
            throw e;
        }

        // Returns 4 only if both discovery and probe return 1; any other result gives -1 without
        // an exception.
        if (discoverRet == 1 && probeRet == 1)
        {
            return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
        }
        else
        {
            return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
        }
    }


   /**
    * Removes a data source from TPC service
    * @return  4 when the data source was removed
    */
    @Override
    public int removeDataSource() throws eTPCException
    {
        try
        {
            // The device list is read before the CIMOM is removed, because after removal the CIMOM
            // can no longer be found by its URL.
            DeviceList = cimom_ds.retrieveCIMOMToDevices(CIMOMUrl);
            cimom_ds.removeStorageSubsystemCIMOM(CIMOMUrl);
            if (DeviceList != null)
            {
                cimom_ds.removeStorageSubsystemDevices(DeviceList);
            }
        }
        catch(eTPCException e)
        {
            throw e;
        }

        return ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED;
    }

}
