package com.ibm.director.services.etpc.datasource;

import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.director.tpc.common.UtilityIPv6Tool;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.CIMOM;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright
(
 "\n\nLicensed Materials - Property of Example Holdings\n\n(C) Copyright Example Holdings 2009, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.\n\n\n"
)
public class CIM_Fabric_DataSource_Register
{

    private Properties cCfg = null;
    private IFabricManagerService cProxy = null;
    private String cCIMOMUrl = null;
    private ArrayList<String> cDeviceList = null;
    private CIMOM cFabricCIMOM = null;
    private static Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");
    private static final String CLASSNAME = CIM_Fabric_DataSource_Register.class.getName();

    /**
     * Constructor for this class
     * The constructor creates the IFabricManagerService.
     */
    public CIM_Fabric_DataSource_Register(Properties cCfg) throws eTPCException
    {
        logger.log(Level.FINE, "[Get Fabric Proxy]");
        this.cCfg = cCfg;
        // Needs all four TPC.DeviceServer properties to be present; a missing one fails on
        // toCharArray, and a non-numeric port throws NumberFormatException.
        cProxy = TPCAPIProxyImpl.getFabricProxy(String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.User").toCharArray()),
                            String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Password").toCharArray()),
                            String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.IP").toCharArray()),
                            Integer.parseInt(String.copyValueOf(this.cCfg.getProperty("TPC.DeviceServer.Port").toCharArray())));

    }

    /**
     * Checks if the URL of the CIMOM does already exist, and if not it creates a CIMOM.
     * @param  (String cAlias -  name of the CIMOM)
     * @param  (String cProtocol - http or https)
     * @param  (String cUser - Authorized CIM User ID required to get access for the CIMOM)
     * @param  (String cPwd - Authorized CIM pwd required to get access for the CIMOM)
     * @param  (String cNamespace - name of the namespace the CIM operations take place in)
     * @param  (String cIP - IP address of the CIMOM)
     * @param  (String cPort - Port number of the CIMOM)
     */
    public void add_Fabric_CIMOM(String cAlias, String cProtocol, String cUser, String cPwd, String cNamespace, String cIP, String cPort)
    throws eTPCException
    {
        logger.log(Level.FINE, "[Add Storage Subsystem CIMOM]" + cIP);

        // IPv6 addresses are put in brackets for the URL
         if(UtilityIPv6Tool.isLegalIPV6Address(cIP)) {
                  try {
                        cIP = InetAddress.getByName(cIP).getCanonicalHostName();
                        logger.log(Level.FINE, "[Add Storage Subsystem CIMOM] after IPv6 formatting" + cIP);
                  }
                  catch (Exception e)
                  {
                        logger.log(Level.WARNING,"Formatting IPv6 IP address throws UnknownHostException",  e.toString());
                  }
                  cIP = "[" + cIP + "]";
        }

        // This URL is stored and reused by discoverFabric_CIMOMs and probeFabric_CIMOM.
        cCIMOMUrl = cProtocol + "://" + cIP + ":" + cPort;
        CIMOM [] cCIMOMs = null;
        try
        {
            cCIMOMs = (CIMOM[]) cProxy.getCIMOMs();
        }
        catch (TPCServerException tpce1)
        {
            logger.log(Level.FINE, tpce1.toString());
            throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce1);
        }
        catch (TPCRemoteException tpcre1)
        {
            logger.log(Level.FINE, tpcre1.toString());
            throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpcre1);
        }

        boolean found = false;

        if ((cCIMOMs != null)  && (cCIMOMs.length != 0))
        {
            for (int i=0; i<cCIMOMs.length; i++)
            {
                logger.log(Level.FINE, "CIMOM ID: " + cCIMOMs[i].getServiceUrl());
                if (cCIMOMs[i].getServiceUrl().compareToIgnoreCase(cCIMOMUrl) == 0)
                {
                    found = true;
                }
            }
        }
        if (found)
        {
            eTPCException e = new eTPCException("Attempt to add CIMOM fabric data source that has already been added. To replace the datasource, please remove the datasource and then add it.");
            // Error code 2011 marks a duplicate add; the CIMOM already present is left unchanged.
            e.setErrorcode(ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_CIMOM_FABRIC_ERRORCODE);
            throw e;
        }
        else
        {
            cFabricCIMOM = TPCAPIProxyImpl.addCIMOM(cProxy, cAlias, cProtocol, cUser, cPwd, cNamespace, cCIMOMUrl);
            // The CIMOM has already been added before the connection test, so a failed test
            // removes it again.
            check_CIMOMConnection();
        }
    }

    /**
     * Starts discovery through the added CIMOM URL
     * @return  void
     */
    public void discoverFabric_CIMOMs() throws eTPCException
    {
        logger.log(Level.FINE, "[Run Discovery]");
        // Needs a successful add_Fabric_CIMOM first, since it uses the URL stored there.
        TPCAPIProxyImpl.discoverCIMOMs(cProxy, cProxy, cCIMOMUrl);
    }

    /**
     * Probes the fabric devices of the added CIMOM and keeps the returned device list.
     * @return  void
     */
    public void probeFabric_CIMOM() throws eTPCException
    {
        logger.log(Level.FINE, "[Probe Subsystem]");
        cDeviceList = TPCAPIProxyImpl.probeFabric(cProxy, "all", cCIMOMUrl);
    }

    /**
     * Remove the entered CIMOM.
     * @param  (String cCIMOMUrl -  URL of the CIMOM)
     */
    public void removeFabricCIMOM(String cCIMOMUrl) throws eTPCException
    {
        logger.log(Level.FINE, "[Remove Fabric CIMOM]");
        TPCAPIProxyImpl.removeCIMOM(cProxy, cCIMOMUrl);
    }

    /**
     * Retrieve devices under entered CIMOM URL.
     * @param cCIMOMUrl the CIMOM URL
     * @return ArrayList of deviceIPAddr
     * @throws eTPCException if no CIMOM URL matches, or an error occurs in the retrieval of device list
     */
    public ArrayList<String> retrieveCIMOMToDevices(String cCIMOMUrl )
    throws eTPCException
    {
        ArrayList<String> deviceList = null;
        logger.log(Level.FINE, "[Remove fabric CIMOM]: retrieveCIMOMToDevices");
        CIMOM[] cCIMOMs = null;
        try
        {
            cCIMOMs = (CIMOM[]) cProxy.getCIMOMs();
        }
        catch (TPCServerException tpce1)
        {
            logger.log(Level.FINE, tpce1.toString());
            throw new eTPCException("The TPC server has an internal error", ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, tpce1);
        }
        catch (TPCRemoteException tpcre1)
        {
            logger.log(Level.FINE, tpcre1.toString());
            throw new eTPCException("The TPC server has a remote communication error", ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, tpcre1);
        }
        boolean found = false;
        if ((cCIMOMs != null)  && (cCIMOMs.length != 0))
        {
            for (int i=0; i<cCIMOMs.length; i++)
            {
                logger.log(Level.FINE, "CIMOM ID: " + cCIMOMs[i].getServiceUrl());
                if (cCIMOMs[i].getServiceUrl().compareToIgnoreCase(cCIMOMUrl) == 0)
                {
                    found = true;
                }
            }
        }
        if (found)
        {
            // The device list is fetched only when the URL matches, ignoring case; a null return
            // is passed back as it is.
            deviceList = TPCAPIProxyImpl.getCIMOMToDevices(cProxy, cCIMOMUrl);
        }
        else
        {
            eTPCException e = new eTPCException("no CIMOM fabric data source found in the eTPC server. Please verify the ip address, protocol, and port are valid.");
            // Error code 2001 means no CIMOM with this URL is registered.
            e.setErrorcode(ETPC_Constants.CIMOM_FABRIC_NOT_FOUND_ERRORCODE);
            throw e;
        }
        return deviceList;
    }


    /**
     * Removes the devices from the ETPC server
     * @return  void
     */
    public void removeMissingFabricDevices(ArrayList<String> deviceArr)
    throws eTPCException
    {
        logger.log(Level.FINE, "[Remove Missing Fabric Devices]");
        TPCAPIProxyImpl.removeFabricMissingDevices(cProxy, deviceArr);
    }

    /**
     * Test the CIMOM connection
     * @return  void
     */
    private void check_CIMOMConnection()
    throws eTPCException
    {
        logger.log(Level.FINE, "[Test CIMOM Connection]");
        // Tests the CIMOM from the last add_Fabric_CIMOM; a false result becomes an exception with
        // no error code set.
        if (TPCAPIProxyImpl.check_CIMOMConnection(cProxy, cFabricCIMOM))
        {
            return;
        }
        else
        {
              TPCAPIProxyImpl.removeCIMOM(cProxy, cCIMOMUrl);
              throw new eTPCException("CIMOM connection test failed!");
        }
    }

}
