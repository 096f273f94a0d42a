/*
 * Registers and unregisters XIV storage through a NAPI entry on a TPC server, using one
 * disk-manager proxy built in the constructor from four connection properties. addXIV_NAPI rejects
 * an IP that is already registered, adds the NAPI, keeps its handle in cXIV and tests the
 * connection, undoing the add if the test fails. discoverXIV_NAPI and probeXIV_Device act on that
 * stored handle, so they need a successful addXIV_NAPI first. removeXIV_Devices works from an IP
 * alone and does not depend on a prior add.
 */
package com.ibm.director.services.etpc.datasource;

import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* XIVDataSourceRegister
* 
* Management add/del operations for XIV storage subsystems
*/

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NAPI_XIV_DataSource_Register {

        private Properties cCfg = null;     // Data Source Connection Config
        private IDiskManagerService cProxy = null;
        /**
         * Set by addXIV_NAPI and read by the connection check, discovery and probe; it stays null
         * until an add succeeds.
         */
        private NAPI cXIV = null;           // NAPI handle for xiv add/remove
        private ArrayList<String> cDeviceList = null;
        private static Logger logger = Logger.getLogger("com.ibm.director.services.etpc.datasource");
        private static final String CLASSNAME = NAPI_XIV_DataSource_Register.class.getName();

    // Constructor for the Registry - connects to the TPC APIs
    
    public NAPI_XIV_DataSource_Register(Properties cfg) throws eTPCException    
    {
        logger.log(Level.FINE,"[Get Disk Proxy]");
        
        this.cCfg = cfg;
        // All four properties must be present, because getProperty returns null for a missing key
        // and toCharArray then throws NullPointerException. The port must be a decimal integer or
        // Integer.parseInt throws NumberFormatException.
        cProxy = TPCAPIProxyImpl.getDiskProxy(
        		String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.User").toCharArray()), 
                String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Password").toCharArray()),
                String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.IP").toCharArray()),
                Integer.parseInt(String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Port").toCharArray()))
        );
    }

    ///
    /// NAPI and TPC API Handlers (ADD, DISCOVER, PROBE, etc)
    ///
    
    /// -------------------------- ADD SUBSYSTEM WITH NAPI

    public void addXIV_NAPI(String napiName, String napiIP, String napiUser, String napiPassword) throws eTPCException 
    {
        logger.log(Level.FINE,"[Add XIV NAPI] XIV_IP: " + napiIP);
        logger.log(Level.FINE,"[Add XIV NAPI] XIV user id: " + napiUser);
        logger.log(Level.FINE,"[Add XIV NAPI] XIV_displayname: " + napiName);

        boolean alreadyManaged = false;
        NAPI[] napis = null;

        // Each of the two server failure types becomes an eTPCException with its own error code,
        // and the original exception is kept as the cause.
        try {
            napis = cProxy.getNAPIs();
        } catch (TPCServerException e) {
            logger.log(Level.FINEST,e.toString());
            throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        } catch (TPCRemoteException e) {
            logger.log(Level.FINEST,e.toString());
            throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }

        if (napis != null && napis.length != 0) { 

            for (NAPI s : napis) {

                logger.log(Level.FINEST,"Checking XIV for NAPI IP: " + s.getNapiIP());

                if (s.getNapiIP() != null) {

                    if (s.getNapiIP().length() != 0) {

                        if (s.getNapiIP().compareTo(napiIP) == 0) {
                            alreadyManaged = true;
                        }
                    }
                }
            }
        }

        // A match throws with ATTEMPT_TO_ADD_EXISTING_XIV_ERRORCODE before anything is added to
        // the server.
        if (alreadyManaged) {
            eTPCException ex = new eTPCException("Attempt to add XIV data source that has already been added. To replace the datasource, please remove the datasource and then add it.");
            ex.setErrorcode(ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_XIV_ERRORCODE);
            throw ex;
        } else {

        	// cXIV is replaced before the connection test, so after a failed test it still holds
        	// the handle of the NAPI that was just removed.
        	cXIV = TPCAPIProxyImpl.addXIV_NAPI(cProxy, napiName, napiIP, napiUser, napiPassword);            
            check_NAPIConnection();        
        }
    }
        
    private void check_NAPIConnection() throws eTPCException
    {
        logger.log(Level.FINE,"[Test NAPI Connection]");
                
        // If the new NAPI cannot be reached, it is removed again and the add throws.
        if (!TPCAPIProxyImpl.check_NAPIConnection(cProxy, cXIV)) {
            TPCAPIProxyImpl.remove_NAPIs(cProxy, cXIV.getNapiIP());
            throw new eTPCException("NAPI connection test failed!");
        }
    }
    
    
    /// ------------------------------------ XIV DISCOVER

    public void discoverXIV_NAPI() throws eTPCException {
            logger.log(Level.FINE,"[Discover XIV NAPI]");
            // Acts on the NAPI from the last addXIV_NAPI call on this object, and passes the proxy
            // for two of the parameters.
            TPCAPIProxyImpl.discoverNAPI(cProxy, cProxy, cXIV);
    }


    /// ------------------------------------ XIV PROBE

    public void probeXIV_Device() throws eTPCException {
            int errCode = 0;

            logger.log(Level.FINE,"[Probe XIV device]");
            // Probes through the same stored handle, passing the fixed argument "all".
            TPCAPIProxyImpl.probeNAPI(cProxy, "all", cXIV);
    }


    /// -------------------------------------- REMOVE XIV
    public void removeXIV_Devices(String napiIP) throws eTPCException 
    {
	logger.log(Level.FINE,"[Remove XIV devices]");
        
        boolean alreadyManaged = false;
        NAPI[] napis = null;
        @SuppressWarnings("unused")
		NAPI xivNAPI = null;
        ArrayList managedDSs = null;

        // Uses the same lookup and error mapping as addXIV_NAPI, but here a match is required
        // instead of forbidden.
        try {
            napis = cProxy.getNAPIs();
        } catch (TPCServerException e) {
            logger.log(Level.FINEST,e.toString());
            throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        } catch (TPCRemoteException e) {
            logger.log(Level.FINEST,e.toString());
            throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }

        if (napis != null && napis.length != 0) {

            for (NAPI s : napis) {

                    logger.log(Level.FINEST,"Checking XIV for NAPI IP: " + s.getNapiIP());
                    
                    if (s.getNapiIP() != null) {
                        if (s.getNapiIP().length() != 0) {
                            if (s.getNapiIP().compareTo(napiIP) == 0) 
                            {
                                alreadyManaged = true;
                            }
                        }
                    }
            }
        } 

        // If no match is found, this throws with ATTEMPT_TO_REMOVE_UNADDED_XIV_ERRORCODE before
        // anything is removed.
        if (!alreadyManaged) 
        {
   

            eTPCException ex = new eTPCException("Attempt to remove XIV data source that hasn't been added.");
            ex.setErrorcode(ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_XIV_ERRORCODE);
            throw ex;

        } 
        else
        {
            // When the NAPI manages no subsystems (a null or empty list), the NAPI entry itself is
            // removed. Otherwise only the listed subsystems are removed and the NAPI entry stays
            // registered.
            managedDSs = TPCAPIProxyImpl.retrieveNAPIStorageSubsystems(cProxy, napiIP);
            
            if (managedDSs == null || managedDSs.size() == 0)
            {
                logger.log(Level.FINEST,"no devices managed by NAPI data source: " + napiIP);
                TPCAPIProxyImpl.remove_NAPIs(cProxy, napiIP);

            } else
            {
                TPCAPIProxyImpl.removeStorageSubsystems(cProxy, managedDSs);
            }
        }
    }
}
