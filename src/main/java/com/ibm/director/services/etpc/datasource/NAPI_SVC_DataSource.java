/*
 * Connects one SVC storage device to the generic data source contract. validateTPCConfiguration
 * loads the connection properties. configure builds a NAPI_SVC_DataSource_Register from them and
 * stores the device address, and for the add type also its credentials. addDataSource or
 * removeDataSource then drive that register, so the calls must run in this order.
 */
package com.ibm.director.services.etpc.datasource;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.ETPC_DataSource;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NAPI_SVC_DataSource extends ETPC_DataSource{

	/**
	 * Created anew by each configure call from cfgDataItems, and null before the first call.
	 */
	private NAPI_SVC_DataSource_Register svc_ds             = null;
    private Properties              cfgDataItems        = null;
    private static Logger           logger              = Logger.getLogger("com.ibm.director.services.etpc.datasource");
    @SuppressWarnings("unused")
    private static final String     CLASSNAME           = NAPI_SVC_DataSource.class.getName();  //$NON-NLS-1$
    
    /**
     * Only configure fills these four fields, and only for the AddSVC_DataSource type;
     * addDataSource passes them to the register unchanged.
     */
    private String private_key;
    private String SVC_version;
    private String SVC_IPAddress;
    private String SVC_displayName;
    private String PassPhrase;

    public NAPI_SVC_DataSource(String type) 
    {
        super(type);
    }
 
    public void validateTPCConfiguration_1() throws eTPCException
    {
        cfgDataItems = ETPC_ConnectionCfg.getInstance();
    }
    
    @Override
    public void validateTPCConfiguration() throws eTPCException
    {
        cfgDataItems = ETPC_ConnectionCfg.getInstance();
    }    
  
    public void configure(String private_key, String version, String ipAddress, String displayName, String passPhrase) throws eTPCException
    {
    	InetAddress addr = null;
    	
        logger.log(Level.FINE,"<--- Start SVC Data Source configuration --->");

        try 
        {
        	svc_ds = new NAPI_SVC_DataSource_Register(cfgDataItems);
        } 
        catch (eTPCException e) 
        {
            throw e;
		}
    	try 
    	{
			// Accepts a literal address or a host name; a name that cannot be resolved is rethrown
			// as eTPCException with the lookup message.
			addr = InetAddress.getByName(ipAddress);
		} 
    	catch (UnknownHostException e){
    		throw new eTPCException("UnknownHostException in NAPI_SVC_DataSource: " + e.getMessage());
    	}
		if (addr instanceof Inet4Address)
		{
			SVC_IPAddress = ipAddress;
		} 
		else if (addr instanceof Inet6Address)
		{
			SVC_IPAddress = addr.getHostName();
		}
		logger.log(Level.FINE,"SVC Data Source configuration: passed in IP address --> "+ipAddress);
		logger.log(Level.FINE,"SVC Data Source configuration: converted IP address --> "+SVC_IPAddress);

       	// The remove type stores nothing more here, because removal needs only SVC_IPAddress,
       	// which is set above for both types.
       	if(dataSourceType.equalsIgnoreCase("AddSVC_DataSource")) 
       	{
       		this.private_key= private_key;
            this.SVC_version= version;
            this.SVC_displayName= displayName;
            this.PassPhrase = passPhrase;
       	}
       	else if (dataSourceType.equalsIgnoreCase("RemoveSVC_DataSource"))
       	{
       		
       		
       	}
    }

    @Override
    public int addDataSource() throws eTPCException
    {
    	int ret = 1;
        int discoverycode;
        int probecode;

        try 
        {
        	// The steps run in a fixed order: key upload, device add, discovery, then probe. An
        	// exception at any step skips the remaining steps and propagates.
        	svc_ds.uploadSSHKeytoTPCServer(private_key);
        	svc_ds.addSVC_NAPI(SVC_displayName,SVC_IPAddress,PassPhrase,SVC_version); 
            discoverycode = svc_ds.discoverSVC_NAPI();
            probecode = svc_ds.probeSVC_Device();
        } 
        catch (eTPCException e) 
        {
            throw e;
        }

        // Success requires both codes to equal 1; for example, discovery 1 with probe 0 gives
        // ADD_DATA_SOURCE_FAILED.
        if (discoverycode == 1 && probecode == 1) 
        {
            ret = ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
        } 
        else 
        {
            ret = ETPC_Constants.ADD_DATA_SOURCE_FAILED;
        }
        
        return ret;
    }

    @Override
    public int removeDataSource() throws eTPCException 
    {
        int ret = 1;
        int removeSVCcode;

        try 
        {
            // Uses the address stored by configure, so configure must have run on this object
            // first.
            removeSVCcode = svc_ds.removeSVC_Devices(SVC_IPAddress);
        } 
        catch (eTPCException e) 
        {
            throw e;
        }

        // Here 0 means success, unlike the add path where 1 does; any other code gives
        // REMOVE_DATA_SOURCE_FAILED.
        if (removeSVCcode == 0)
        {
            ret = ETPC_Constants.REMOVE_DATA_SOURCE_SUCCEED;
        } 
        else 
        {
            ret = ETPC_Constants.REMOVE_DATA_SOURCE_FAILED;
        }
        return ret;
    }

}
