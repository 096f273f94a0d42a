package com.ibm.director.services.etpc.datasource;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.ETPC_DataSource;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.director.tpc.common.UtilityIPv6Tool;
import com.ibm.sysmgmt.utils.Copyright;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright
(
 "\n\nLicensed Materials - Property of Example Holdings\n\n(C) Copyright Example Holdings 2009, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.\n\n\n"
)
public class CIM_Fabric_DataSource extends ETPC_DataSource
{
    // Created anew by every configure call, so addDataSource and removeDataSource need configure
    // to have run first; otherwise they fail on a null register.
    private CIM_Fabric_DataSource_Register cimom_ds = null;
    private Properties cfgDataItems = null;
    private static Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");
    private static final String CLASSNAME = CIM_Fabric_DataSource.class.getName();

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

    // The type string passed here decides in configure whether the add fields or the remove URL
    // get filled.
    public CIM_Fabric_DataSource(String type)
    {
        super(type);
    }

    // Must run before configure: the register is built from cfgDataItems, and a null value there
    // fails as soon as the register reads its properties.
    @Override
    public void validateTPCConfiguration() throws eTPCException
    {
        // Get Connection parameters from the ETPC_ConnectionCfg object
        cfgDataItems = ETPC_ConnectionCfg.getInstance();
    }

    /**
     * Configures a fabric CIMOM data source for the TPC services
     * @param  (String alias -  name of the CIMOM)
     * @param  (String protocol - http or https)
     * @param  (String user - Authorized CIM User ID required to get access for the CIMOM)
     * @param  (String pwd - Authorized CIM pwd required to get access for the CIMOM)
     * @param  (String namespace - name of the namespace the CIM operations take place in)
     * @param  (String ip - IP address of the CIMOM)
     * @param  (String port - Port number of the CIMOM)
     */
    public void configure(String alias, String protocol, String user, String pwd, String namespace, String ip, String port)
    throws eTPCException
    {
        logger.log(Level.FINE, "<--- Start CIM Fabric configuration --->");
        try
        {
            // Building the register opens the fabric proxy at this point, so a bad device server
            // setting fails here before any field is set.
            cimom_ds = new CIM_Fabric_DataSource_Register(cfgDataItems);
        }
        catch(eTPCException e)
        {
            throw e;
        }

        CIMOM_Protocol =                protocol;
        CIMOM_IP =                      ip;
        CIMOM_Port =                    port;

        // Only an add type keeps alias, user, password and namespace, and only a remove type
        // builds CIMOMUrl; any other type sets protocol, IP and port alone.
        if (this.dataSourceType.equalsIgnoreCase("Add_CIM_Fabric_DataSource"))
        {
            CIMOM_Alias =                   alias;
            CIMOM_User =                    user;
            CIMOM_Pwd  =                    pwd;
            CIMOM_Namespace =               namespace;
        }
        else if (this.dataSourceType.equalsIgnoreCase("Remove_CIM_Fabric_DataSource"))
        {
            // The address given is turned into its canonical host name so the URL text matches the
            // one stored when the CIMOM was added; if the lookup fails, the raw address is kept.
            if(UtilityIPv6Tool.isLegalIPV6Address(CIMOM_IP)) {

                  try {
                        //Convert IPV6 address to CanonicalHostName so can match with TPC Fabric CIMOM_IP
                        CIMOM_IP = InetAddress.getByName(CIMOM_IP).getCanonicalHostName();
                        logger.log(Level.FINE, "[Remove Storage Subsystem CIMOM] after IPv6 formatting" + CIMOM_IP);
                  }
                  catch (Exception e)
                  {
                        logger.log(Level.WARNING,"Formatting IPv6 IP address throws UnknownHostException",  e.toString());
                  }

                  //Remove refers to the URL with '[]' surrounding the IP address
                  CIMOMUrl = CIMOM_Protocol + "://" + "[" + CIMOM_IP + "]" + ":" + CIMOM_Port;
            }
            else
                  CIMOMUrl = CIMOM_Protocol + "://" + CIMOM_IP + ":" + CIMOM_Port;
        }
    }


    /**
     * Adds a CIMOM data source to the TPC service.
     * @return  4 when the data source was added
     */
    @Override
    public int addDataSource() throws eTPCException
    {
        // The order matters: discovery and probe work from the URL that add_Fabric_CIMOM stores in
        // the register, so they must come after it.
        try
        {
            cimom_ds.add_Fabric_CIMOM(CIMOM_Alias, CIMOM_Protocol, CIMOM_User, CIMOM_Pwd, CIMOM_Namespace, CIMOM_IP, CIMOM_Port);
            cimom_ds.discoverFabric_CIMOMs();
            cimom_ds.probeFabric_CIMOM();
        }
        catch(eTPCException e)
        {
            throw e;
        }

        return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
    }



    /**
     * Removes a CIMOM from TPC service
     * @return  4 when the data source was removed
     */
    @Override
    public int removeDataSource() throws eTPCException
    {
        try
        {
            // The device list is read before the CIMOM is removed; once the CIMOM is gone, its
            // devices can no longer be looked up by this URL.
            DeviceList = cimom_ds.retrieveCIMOMToDevices(CIMOMUrl);
            cimom_ds.removeFabricCIMOM(CIMOMUrl);
            // A null list skips device removal, but the CIMOM has already been removed.
            if (DeviceList != null)
            {
                cimom_ds.removeMissingFabricDevices(DeviceList);
            }
        }
        catch(eTPCException e)
        {
            throw e;
        }

        return ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED;
    }
}
