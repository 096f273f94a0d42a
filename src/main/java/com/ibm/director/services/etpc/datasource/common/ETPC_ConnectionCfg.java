/*
 * Builds a Properties object of connection settings by finding an installation directory, reading
 * config/InstallVariable.properties under it, and renaming its var* keys to TPC.* names. The
 * directory comes from the TPC_HOME system property, else the TPC_HOME environment variable, else
 * a -DTPC_HOME line in an etpc.javaopt file under twg.directory.root. One shared instance holds
 * the PropProcess table built in the constructor. getInstance runs init while holding a lock on
 * that instance, and init publishes a fully filled Properties through the volatile connectionCfg
 * field that getConnectionCfg returns. Each PropProcess maps one source key to its output name and
 * may transform the value, as the server-name lookup and the password decryption do.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;
import com.tivoli.agentmgr.util.security.DESEncrypter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parsing ETPC connection configuration information from TPC's InstallVariable.properties
 * into a java.util.Properties format.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2009, 2012 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class ETPC_ConnectionCfg {

    /**
     * Created eagerly when the class loads, so getInstance always has an object to lock on; it is
     * never replaced.
     */
    private static ETPC_ConnectionCfg instance = new ETPC_ConnectionCfg();
    private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
    private static final String CLASSNAME = ETPC_ConnectionCfg.class.getName();

    /**
     * Never set to true, so every getInstance call reruns init and rebuilds
     * connectionCfg from the files.
     */
    private boolean initialized = false;
    /**
     * Stays null until an init succeeds. Because init assigns this field only as its last step, a
     * failing init leaves the previous value in place.
     */
    private volatile Properties connectionCfg = null;

    // The keys in InstallVariable.properties
    private static final String DEVICE_SRV_NAME = "varDevSrvName"; // The hosted server.
    private static final String DEVICE_SRV_PORT = "varDevSrvPort"; // The port to access TPC

    private static final String DB_USR_ID = "varDBUsrID";
    private static final String DB_USR_PWD = "varDBUsrPW";
    private static final String DB_PORT = "varDBPort";
    private static final String DB_SCHEMA_NAME = "varDBName";

    private static final String CFG_FILE_RELATIVE_PATH = File.separator + "config" + File.separator
            + "InstallVariable.properties";

    /**
     * Keys that must be present and non-empty in the file. varDevSrvName and varDBPort are mapped
     * too, but they may be absent.
     */
    private static final String[] CFG_REQUIRED = { DEVICE_SRV_PORT, DB_USR_ID, DB_USR_PWD,
            DB_SCHEMA_NAME };

    /**
     * Pairs one source key with its output property name. The base process returns the value
     * unchanged, null included, and only logs it at FINEST.
     */
    private class PropProcess {
        private String cfgPropName = null;

        public PropProcess(String cfgPropName) {
            this.cfgPropName = cfgPropName;
        }

        public String process(String value) throws eTPCException {
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, "process", cfgPropName + "->" + value);
            }
            return value;
        }
    }

    /**
     * Maps each source key in InstallVariable.properties to its processor. init iterates it in
     * HashMap order, which is unspecified.
     */
    private Map<String, PropProcess> propMapping = null;

    private ETPC_ConnectionCfg() {
        propMapping = new HashMap<String, PropProcess>();
        // Resolves the configured host name to its numeric address string. A lookup failure
        // becomes an eTPCException that aborts init. If varDevSrvName is absent, getByName
        // receives null and, per the InetAddress contract, yields the loopback address.
        propMapping.put(DEVICE_SRV_NAME, new PropProcess("TPC.DeviceServer.IP") {
            public String process(String value) throws eTPCException {
                InetAddress tpcipaddress = null;
                try{
                    tpcipaddress = InetAddress.getByName(value);
                }catch (UnknownHostException e) {
                    throw new eTPCException("There's error occuring when parse the TPC server name:", e);
                }
                return super.process(tpcipaddress.getHostAddress());
            }
        });
        propMapping.put(DEVICE_SRV_PORT, new PropProcess("TPC.DeviceServer.Port"));
        propMapping.put(DB_USR_ID, new PropProcess("TPC.DeviceServer.User"));
        // Overrides process without calling super, so the decrypted password is never logged. A
        // null return, from empty input or failed decryption, leaves the key out of the result.
        propMapping.put(DB_USR_PWD, new PropProcess("TPC.DeviceServer.Password") {
            public String process(String value) {
                return decryptDB2passwd(value);
            }
        });
        propMapping.put(DB_PORT, new PropProcess("TPC.Database.Port"));
        propMapping.put(DB_SCHEMA_NAME, new PropProcess("TPC.Database.SchemaName"));
    }

    /**
     * Get the whole connection configuration information
     */
    public static ETPC_ConnectionCfg getInstance() throws eTPCException {
        // Locking the shared instance serialises init runs, so two threads never rebuild the
        // configuration at the same time. Exceptions from init reach the caller.
        synchronized (instance) {
            if (!instance.initialized) {
                instance.init();
            }
        }

        return instance;
    }

    /**
     * Resolves the home directory, checks the file and its required keys, then builds and
     * publishes the mapped configuration. Any eTPCException leaves connectionCfg unchanged.
     */
    private void init() throws eTPCException {
        String methodName = "init";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        String etpcHome = System.getProperty("TPC_HOME");

        // The empty branches keep the value found so far. Only an unset or empty value falls
        // through to the next source.
        if ((null != etpcHome) && (etpcHome.length() > 0)) {

        } else {

            etpcHome = System.getenv("TPC_HOME");

            if ((null != etpcHome) && (etpcHome.length() != 0)) {

            } else {

                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CLASSNAME, methodName, "TPC HOME is not defined in System yet. ");
                }

                // Last fallback: read -DTPC_HOME from etpc.javaopt. Read errors are only logged,
                // which leaves etpcHome null or empty, so the check below throws.
                String dirHome = System.getProperty("twg.directory.root");
                if (null != dirHome) {
                    String etpcOptFile = dirHome + File.separator + "lwi" + File.separator + "conf" + File.separator
                                         + "overrides" + File.separator + "etpc.javaopt";

                    File etpcFile = new File(etpcOptFile);

                    if (etpcFile.exists()) {
                        try (DataInputStream dis = new DataInputStream(new FileInputStream(etpcOptFile))) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                            Properties properties = new Properties();
                            String eachLine = null;
                            String[] keyValue = null;
                            while ((eachLine = br.readLine()) != null) {
                                // Splits each line at '=' and keeps the first two pieces, trimmed.
                                // For example, -DTPC_HOME = /opt/tpc gives key -DTPC_HOME and
                                // value /opt/tpc. Lines without '=' are skipped.
                                keyValue = eachLine.split("=");

                                if (keyValue.length > 1) {
                                    properties.put(keyValue[0].trim(), keyValue[1].trim());
                                }
                            }
                            String temp_eTPC_home = properties.getProperty("-DTPC_HOME");
                            if (null != temp_eTPC_home && 0 != temp_eTPC_home.length()) {
                                if (logger.isLoggable(Level.FINEST)) {
                                    logger.logp(Level.FINEST, CLASSNAME, methodName,
                                            "TPC_HOME_DEF configuration temp_eTPC_home: " + temp_eTPC_home);
                                }
                            }

                            // Strip surrounding quotes from the configured path
                            if (null != temp_eTPC_home && temp_eTPC_home.indexOf("\"") != -1) {
                                // Drops the first and last characters whenever a quote appears in
                                // the value, so "/opt/tpc" with surrounding quotes becomes
                                // /opt/tpc.
                                etpcHome = temp_eTPC_home.substring(1, (temp_eTPC_home.length() - 1));
                            } else {
                                etpcHome = temp_eTPC_home;
                            }

                        } catch (FileNotFoundException e) {

                            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                                    "In reading etpc.javaopt catch FileNotFoundException: " + e.getMessage(), e);

                        } catch (IOException e1) {

                            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                                    "In reading etpc.javaopt catch IOException: " + e1.getMessage(), e1);

                        }

                    }

                }
            }

        }

        if ((null == etpcHome) || etpcHome.length() == 0) {
            throw new eTPCException("The property TPC_HOME was not set in IBM Director, "
                                    + "please check the eTPC server installation.",
                    ETPC_Constants.TPC_HOME_NOT_SET_ERRORCODE);
        }

        // CFG_FILE_RELATIVE_PATH starts with a separator, so this yields
        // home/config/InstallVariable.properties.
        File cfgFile = new File(etpcHome + CFG_FILE_RELATIVE_PATH);
        if ((null == cfgFile) || (!cfgFile.exists()) || (!cfgFile.canRead())) {
            throw new eTPCException("The properties file InstallVariable.properties was "
                    + "not found. Please check the eTPC server configuration.",
                    ETPC_Constants.INSTALLV_NOT_FOUND_ERRORCODE);
        }

        Properties cfgFileProp = new Properties();
        try (FileInputStream in = new FileInputStream(cfgFile)) {
            cfgFileProp.load(in);
        } catch (FileNotFoundException e) {

            throw new eTPCException("The properties file InstallVariable.properties was not found. "
                    + "Please check the eTPC server configuration.",
                    ETPC_Constants.INSTALLV_NOT_FOUND_ERRORCODE, e);
        } catch (IOException e) {
            throw new eTPCException("The properties file InstallVariable.properties was not found. "
                    + "Please check the eTPC server configuration.",
                    ETPC_Constants.INSTALLV_NOT_FOUND_ERRORCODE, e);
        }
        // Collects every missing or empty required key before failing, so a single exception names
        // all of them.
        List<String> missingKey = new ArrayList<String>();
        for (String reqKey : CFG_REQUIRED) {
            String reqValue = cfgFileProp.getProperty(reqKey);
            if ((null == reqValue) || (reqValue.length() <= 0)) {
                missingKey.add(reqKey);
            }
        }

        if (missingKey.size() > 0) {
            throw new eTPCException("The following TPC settings are missing in the configuration file: "
                    + Arrays.toString(missingKey.toArray()));
        }

        // Filled before it is published, so a concurrent reader never sees a partial one
        Properties newCfg = new Properties();
        // Processes each mapped key even when the file lacks it. Null or empty outputs are
        // omitted, so callers can get null from getProperty for those names.
        for (String prop : propMapping.keySet()) {
            PropProcess proc = propMapping.get(prop);
            String value = proc.process(cfgFileProp.getProperty(prop));
            if ((null != value) && (value.length() > 0)) {
                newCfg.setProperty(proc.cfgPropName, value);
            }
        }
        connectionCfg = newCfg;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName);
        }

    }

    /**
     * Returns the connection configuration
     */
    public Properties getConnectionCfg() {
        // Returns null until an init has succeeded. After that, every caller gets the same
        // Properties object until the next init replaces the field.
        return connectionCfg;
    }

    private String decryptDB2passwd(String encryptedPassword) {
        String methodName = "decryptDB2passwd";
        String decryptedPassword = null;
        // Null or empty input returns null without calling DESEncrypter. Any decryption exception
        // is logged at SEVERE and also yields null.
        if ((null != encryptedPassword) && (encryptedPassword.length() > 0)) {
            try {
                decryptedPassword = DESEncrypter.decrypt(encryptedPassword);
            } catch (Exception e) {

                logger.logp(Level.SEVERE, CLASSNAME, methodName, "Fail to decrypt", e);
            }
        }
        return decryptedPassword;
    }

}
