/*
 * Registers DS8K storage through a NAPI entry on a TPC disk manager service, and removes such
 * entries again. The constructor opens one disk proxy that every later call shares. addDS8K_NAPI
 * rejects an IP that is already listed, adds the NAPI, and tests its connection. The added NAPI is
 * kept in cDS8K, so discoverDS8K_NAPI and probeDS8K_Device only work after a successful add on the
 * same instance. removeDS8K_Devices works from an IP alone and does not need an earlier add.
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

@Copyright
(
 "\n\nLicensed Materials - Property of Example Holdings\n\n(C) Copyright Example Holdings 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.\n\n\n"
)
public class NAPI_DS8K_DataSource_Register
{
	private Properties cCfg = null;
	private IDiskManagerService cProxy = null;
	// Null until addDS8K_NAPI succeeds; discovery, probe and the connection test all read it.
	private NAPI cDS8K = null;
	private ArrayList<String> cDeviceList = null;
	private static Logger logger = Logger.getLogger("com.ibm.director.services.etpc.datasource");
	private static final String CLASSNAME = NAPI_DS8K_DataSource_Register.class.getName();

	public NAPI_DS8K_DataSource_Register(Properties cCfg) throws eTPCException
	{
		logger.log(Level.FINE, "[Get Disk Proxy]");
		this.cCfg = cCfg;
		// All four TPC.DeviceServer properties must be set. A missing one makes getProperty return
		// null, and toCharArray then throws NullPointerException. A non-numeric port makes
		// parseInt throw NumberFormatException.
		cProxy = TPCAPIProxyImpl.getDiskProxy(String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.User").toCharArray()),
							String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Password").toCharArray()),
							String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.IP").toCharArray()),
							Integer.parseInt(String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Port").toCharArray())));
	}

	// Duplicates are found by exact, case-sensitive string comparison of the IP, so the same
	// address written another way is not treated as a duplicate.
	public void addDS8K_NAPI(String ds8k_displayname, String DS8K_IP, String DS8K_User, String DS8K_Pwd) throws eTPCException
	{
		logger.log(Level.FINE, "[Add DS8K NAPI] DS8K_IP: " + DS8K_IP);
		logger.log(Level.FINE, "[Add DS8K NAPI] DS8K user id: " + DS8K_User);
		logger.log(Level.FINE, "[Add DS8K NAPI] DS8k_displayname: " + ds8k_displayname);

		NAPI [] napis = null;
		try
		{
			// TPC server and remote failures are rethrown as eTPCException, each with its own
			// error code, so callers can tell them apart.
			napis = cProxy.getNAPIs();
		}
		catch (TPCServerException tpce1)
		{
			logger.log(Level.FINEST, tpce1.toString());
			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce1);
		}
		catch (TPCRemoteException tpcre1)
		{
			logger.log(Level.FINEST, tpcre1.toString());
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpcre1);
		}

		boolean found = false;

		if ((napis != null)  && (napis.length != 0))
		{
			for (NAPI napi : napis)
			{
				logger.log(Level.FINEST, "Checking DS8K for NAPI IP: " + napi.getNapiIP());
				// Listed NAPIs with a null or empty IP are skipped, so they can never count as a
				// match.
				if ((napi.getNapiIP() != null) && (napi.getNapiIP().length() != 0))
				{
					if (napi.getNapiIP().compareTo(DS8K_IP) == 0)
					{
						found = true;						
					}
				}
			}
		}

		if (found)
		{
			eTPCException e = new eTPCException("Attempt to add DS8K data source that has already been added. To replace the datasource, please remove the datasource and then add it.");
			e.setErrorcode(ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_DS8K_ERRORCODE);
			throw e;
		}
		else
		{
			// The add happens before the connection test, so by the time the test runs the NAPI
			// already exists on the server.
			cDS8K = TPCAPIProxyImpl.addDS8K_NAPI(cProxy, ds8k_displayname, DS8K_IP, DS8K_User, DS8K_Pwd);	
			// The NAPI is already added before the test, so a failed test removes it again.
			check_NAPIConnection();		
		}
	}

	private void check_NAPIConnection() throws eTPCException
	{
		logger.log(Level.FINE, "[Test NAPI Connection]");
		if (TPCAPIProxyImpl.check_NAPIConnection(cProxy, cDS8K))
		{
			return;
		}
		else
		{
			// The rollback removes the entry by the IP stored on the returned NAPI, not by the IP
			// the caller passed in.
			TPCAPIProxyImpl.remove_NAPIs(cProxy, cDS8K.getNapiIP());
			throw new eTPCException("NAPI connection test failed!");
		}
			
	}

	public void discoverDS8K_NAPI() throws eTPCException
	{
		logger.log(Level.FINE, "[Discover DS8K NAPI]");
    	// Discovery is driven by the NAPI saved in cDS8K, so it runs against the entry added by
    	// this instance.
    	TPCAPIProxyImpl.discoverNAPI(cProxy, cProxy, cDS8K);
	}
	
	public void probeDS8K_Device() throws eTPCException
	{
		logger.log(Level.FINE, "[Probe DS8K device]");
		int retCode = 0;
    	// "all" is passed as the probe selector, and the result of the probe is not kept.
    	TPCAPIProxyImpl.probeNAPI(cProxy, "all", cDS8K);
	}
	
	public void removeDS8K_Devices(String napiIP) throws eTPCException
	{
		logger.log(Level.FINE, "[Remove DS8K devices]");
		String tmp_DS8K_UID = null;
		NAPI [] napis = null;
		try
		{
			napis = cProxy.getNAPIs();
		}
		catch (TPCServerException tpce1)
		{
			logger.log(Level.FINEST, tpce1.toString());
			throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce1);
		}
		catch (TPCRemoteException tpcre1)
		{
			logger.log(Level.FINEST, tpcre1.toString());
			throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpcre1);
		}

		boolean found = false;

		if ((napis != null)  && (napis.length != 0))
		{
			for (NAPI napi : napis)
			{
				logger.log(Level.FINEST, "Checking DS8K for NAPI IP: " + napi.getNapiIP());
				if ((napi.getNapiIP() != null) && (napi.getNapiIP().length() != 0))
				{
					// The address given is compared with each NAPI IP, so callers must pass
					// the IP under which the NAPI was added.
					if (napi.getNapiIP().compareTo(napiIP) == 0)
					{
						found = true;
					}
				}
			}

			// Error 1001 is raised both when no NAPI IP matches and when the listing is empty.
			if (found == false)
			{
				eTPCException e = new eTPCException("Attempt to remove DS8K data source that hasn't been added.");
				e.setErrorcode(ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_DS8K_ERRORCODE);
				throw e;
			}
		}
		else
		{
			eTPCException e = new eTPCException("Attempt to remove DS8K data source that hasn't been added.");
			e.setErrorcode(ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_DS8K_ERRORCODE);
			throw e;
		}

		// When the NAPI manages subsystems, only those subsystems are removed and the NAPI entry
		// stays. Only when the list is null or empty is the NAPI itself removed.
		ArrayList devices = TPCAPIProxyImpl.retrieveNAPIStorageSubsystems(cProxy, napiIP);
		if ((devices != null)  && (devices.size() != 0))
		{
			TPCAPIProxyImpl.removeStorageSubsystems(cProxy, devices);
		}
		else
		{	
			logger.log(Level.FINEST, "no devices managed by NAPI data source: " + napiIP);

			TPCAPIProxyImpl.remove_NAPIs(cProxy, napiIP);
		}
		
	}

}
