package com.ibm.director.services.etpc.datasource.common;

import com.ibm.director.tpc.common.DBConnection;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper methods for testing connections to eTPC services.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2009, 2014 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class ETPC_ConnectionTest {

    private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");
    private static final String CLASSNAME = ETPC_ConnectionTest.class.getName();
    static final String fSep = File.separator;

    /**
     * Test the connection to the TPC system DB with the given credentials
     * @param ipaddr the IP address of the TPC DB system
     * @param port the port to connect to
     * @param dbname the name of the database to connect to
     * @param userid the user name to use
     * @param password the password to use
     * @return true if the connection was successful, false otherwise
     */
    public static boolean isTPCSystemDB2Enabled(String ipaddr, String port, String dbname, String userid,
            String password) {
        final String methodName = "isTPCSystemDB2Enabled";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "isTPCSystemDB2Enabled");
        }

        boolean isdb2enable = false;
        // Uses a fresh DBConnection on each call. Its cached data is cleared in finally whether
        // the attempt succeeds or throws, so nothing from this probe is kept.
        DBConnection db = new DBConnection();
        Connection conn = null;
        try {
            // Success means a non-null Connection. Any exception counts as failure and is logged
            // at WARNING rather than passed on.
            conn = db.getConnection(ipaddr, port, dbname, userid, password);
            isdb2enable = (conn != null);
        } catch (Exception e) {
            logger.logp(Level.WARNING, CLASSNAME, "isTPCSystemDB2Enabled", "Error occurred", e);
            isdb2enable = false;
        } finally {
            // clear all the cached data used in this test
            db.clearCachedData();
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "isTPCSystemDB2Enabled");
        }
        return isdb2enable;
    }

    /**
     * Test the connection to the TPC system DB with connection credentials from the local ETPC_ConnectionCfg configuration
     * @return true if the connection was successful, false otherwise
     */
    public static boolean isTPCSystemDB2Enabled() {
        final String methodName = "isTPCSystemDB2Enabled";
        boolean isdb2enable = false;
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "isTPCSystemDB2Enabled");
        }

        Properties cCfg = null;
        try {
            // A configuration failure returns false before any connection is attempted. On success
            // the Properties is non-null, because init assigns it before returning.
            cCfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
        } catch (eTPCException e) {
            logger.logp(Level.SEVERE, CLASSNAME, "isTPCSystemDB2Enabled", "Error occurred", e);
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, "isTPCSystemDB2Enabled", isdb2enable);
            }

            return isdb2enable;
        }

        // Uses the output names produced by ETPC_ConnectionCfg. The host is the resolved device
        // server address, and the port is the database port, not the device server port. A key
        // that was left out arrives as null, for example a password that failed to decrypt.
        isdb2enable =
                isTPCSystemDB2Enabled(cCfg.getProperty("TPC.DeviceServer.IP"),
                        cCfg.getProperty("TPC.Database.Port"),
                        cCfg.getProperty("TPC.Database.SchemaName"),
                        cCfg.getProperty("TPC.DeviceServer.User"),
                        cCfg.getProperty("TPC.DeviceServer.Password"));

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "isTPCSystemDB2Enabled");
        }
        return isdb2enable;
    }

    /**
     * Test if the eTPC server running successfully on the specified system
     *
     * @param user the user name to use
     * @param pasw the password to use
     * @param ipaddr the IP address of the eTPC server
     * @param port port to connect to
     * @return true if successfully connected to to TPC server, false otherwise
     */
    public static boolean iseTPCServerRunning(String user, String pasw, String ipaddr, String port) {
        final String methodName = "iseTPCServerRunning with params";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        // Parsed outside the try, so a null or non-numeric port throws NumberFormatException to
        // the caller instead of producing false.
        int iport = Integer.parseInt(port);
        IDiskManagerService cProxy = null;
        try {
            // Reachability is judged only by getting a non-null proxy from TPCAPIProxyImpl. An
            // eTPCException is logged and yields false.
            cProxy = TPCAPIProxyImpl.getDiskProxy(user, pasw, ipaddr, iport);
        } catch (eTPCException e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, "Error occurred", e);
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, methodName, false);
            }

            return false;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName, cProxy != null);
        }
        return cProxy != null;
    }

    /**
     * Test if the eTPC server running successfully using the local ETPC_ConnectionCfg configuration
     * @return true if eTPC server connection successful, false otherwise
     */
    public static boolean iseTPCServerRunning() {
        final String methodName = "iseTPCServerRunning";
        boolean isRunning = false;
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        Properties cCfg = null;
        try {
            // Same configuration source as the database probe. A failure here returns false
            // without contacting the server.
            cCfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
        } catch (eTPCException e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, "Error occurred", e);
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, methodName, isRunning);
            }
            return isRunning;
        }

        // The argument order differs from the database probe: user, password, host, then the
        // device server port rather than the database port.
        isRunning =
                iseTPCServerRunning(cCfg.getProperty("TPC.DeviceServer.User"),
                        cCfg.getProperty("TPC.DeviceServer.Password"),
                        cCfg.getProperty("TPC.DeviceServer.IP"),
                        cCfg.getProperty("TPC.DeviceServer.Port"));
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName, isRunning);
        }
        return isRunning;
    }

    public static String getSCVersion() {
        final String METHOD = "getSCVersion";
        String SCVersionNotAvailable = "0.0.0.0";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "getSCVersion");
        }

        // If twg.directory.root is unset, string concatenation puts the text null at the start of
        // the path.
        String dirHome = System.getProperty("twg.directory.root");
        File SCVersionPropertiesFile =
                new File(dirHome + System.getProperty("file.separator")
                        + "StorageControl"
                        + System.getProperty("file.separator")
                        + "SCVersion.properties");

        if (SCVersionPropertiesFile.exists()) {
            Properties SCVersionProperties = new Properties();
            try (FileInputStream in = new FileInputStream(SCVersionPropertiesFile)) {
                // A read error is only logged at INFO. The Properties is still consulted, so the
                // result depends on what load read before failing; an empty result gives 0.0.0.0.
                SCVersionProperties.load(in);
            } catch (IOException ioe) {
                logger.logp(Level.INFO, CLASSNAME, "getSCVersion",
                        "Exception reading SCVersion.properties file.", ioe);
            }
            String StorageControlVersion =
                    SCVersionProperties
                            .getProperty("StorageControlVersion");
            if ((null != StorageControlVersion) && (!StorageControlVersion.equals(""))) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.exiting(CLASSNAME, "getSCVersion", StorageControlVersion);
                }
                return StorageControlVersion;
            } else {
                if (logger.isLoggable(Level.FINER)) {
                    logger.exiting(CLASSNAME, "getSCVersion", SCVersionNotAvailable);
                }
                return SCVersionNotAvailable;
            }
        } else {
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, CLASSNAME, "getSCVersion",
                        SCVersionPropertiesFile.getAbsolutePath() + " does not exist.");
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, "getSCVersion", SCVersionNotAvailable);
            }
            return SCVersionNotAvailable;
        }
    }

    public static String geteTPCVersion() {
        final String methodName = "geteTPCVersion";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        String eTPCVersion = "0.0.0.0";
        String eTPC_home = System.getProperty("TPC_HOME");
        String filepath_ = null;
        File myFile = null;

        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASSNAME, methodName, "JVM properties TPC_HOME getProperty()= "
                    + eTPC_home);
        }

        /*
         * In case the TPC_HOME property was not found,
         * use the environment variable instead. Otherwise, this function returns 0.0.0.0.
         */
        if ((null == eTPC_home) || (eTPC_home.length() == 0)) {
            eTPC_home = System.getenv("TPC_HOME");
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, methodName,
                        "environment variable TPC_HOME getenv()= " + eTPC_home);
            }
            if ((null == eTPC_home) || (eTPC_home.length() == 0)) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASSNAME, methodName, "TPC_HOME environment variable was not set.");
                }

                if (logger.isLoggable(Level.FINER)) {
                    logger.exiting(CLASSNAME, methodName, eTPCVersion);
                }

                return eTPCVersion;
            }
        }

        // File.separator is inserted here because the home value normally has no trailing
        // separator.
        filepath_ = eTPC_home + File.separator + "version.txt";// file path + file name
        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASSNAME, methodName, "version file: " + filepath_);
        }

        myFile = new File(filepath_);
        if (myFile.exists()) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, methodName, "Found file: " + myFile.exists());
            }
            String ThisLine = null;
            // Scanner(File) throws FileNotFoundException, which is an IOException. It is caught
            // below and the default version is kept.
            try (Scanner FileScanner = new Scanner(myFile)) {
                while (FileScanner.hasNextLine()) {
                    ThisLine = FileScanner.nextLine();
                    // The version follows "TPC_" and ends at the next space
                    for (int i = 0; i < ThisLine.length(); i++) {
                        if (ThisLine.startsWith("TPC_", i)) {
                            for (int j = (i + 4); j < ThisLine.length(); j++) {
                                // A TPC_ with no later space on the same line never matches.
                                // Scanning continues with later positions and lines, so a line
                                // ending in TPC_5.2 gives no version.
                                if (ThisLine.substring(j, j + 1).equals(" ")) {
                                    eTPCVersion = ThisLine.substring(i + 4, j);
                                    if (logger.isLoggable(Level.FINEST)) {
                                        logger.logp(Level.FINEST, CLASSNAME, methodName, "eTPCVersion = "
                                                + eTPCVersion);
                                    }

                                    if (logger.isLoggable(Level.FINER)) {
                                        logger.exiting(CLASSNAME, methodName, eTPCVersion);
                                    }

                                    return eTPCVersion;
                                }
                            }
                        }
                    }
                }

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASSNAME, methodName,
                            "Version could not be parsed from version.txt file.");
                }
            } catch (IOException e) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASSNAME, methodName, e.getMessage());
                }
            }
        } else {
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASSNAME, methodName,
                        "Version.txt file did not exist in TPC_HOME directory.");
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName, eTPCVersion);
        }

        return eTPCVersion;
    }

    /**
     * Returns true when the cli directory under the install home does not exist, and also when the
     * home cannot be resolved at all. An existing cli directory gives false.
     */
    public static boolean isSCUninstalled() {
        final String METHOD = "isSCUninstalled";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "isSCUninstalled");
        }

        boolean isSCUninstalled = false;

        try {
            // getTPC_HOME throws rather than returning null or an empty string, so this path is
            // built only from a non-empty home.
            String tpcCliPath = getTPC_HOME() + File.separator + "cli";
            File f = new File(tpcCliPath);
            if (!f.exists()) {
                logger.logp(Level.FINEST, CLASSNAME, "isSCUninstalled",
                        "[TPC MEP]The Storage Control is uninstalled, the managed MEPs will be removed");
                isSCUninstalled = true;
            }
        } catch (eTPCException e) {
            isSCUninstalled = true; // If there are problems with getting the TPC Home path,
                                    // just treat it as uninstalled
            logger.logp(Level.WARNING, CLASSNAME, "isSCUninstalled",
                    "Error in retrieving TPC Home path, so trade it as uninstalled", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "isSCUninstalled", Boolean.valueOf(isSCUninstalled));
        }
        return isSCUninstalled;
    }

    /**
     * Resolves the install home from the TPC_HOME system property or, failing that, from the
     * -DTPC_HOME entry of etpc.javaopt under twg.directory.root. It does not check the TPC_HOME
     * environment variable that ETPC_ConnectionCfg.init consults. It throws eTPCException when no
     * non-empty value is found.
     */
    private static String getTPC_HOME() throws eTPCException {

        String etpcHome = null;

        final String methodName = "getTPC_HOME";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        etpcHome = System.getProperty("TPC_HOME");

        if ((null != etpcHome) && (etpcHome.length() != 0)) {

        } else {

            // Both warnings are logged unconditionally on every call where the system property is
            // missing or empty.
            logger.logp(Level.WARNING, CLASSNAME, methodName, "Property TPC_HOME not found");

            logger.logp(Level.WARNING, CLASSNAME, methodName, "TPC HOME is not defined in System yet. ");
            String dirHome = System.getProperty("twg.directory.root");
            if (null != dirHome) {
                String etpcOptFile =
                        dirHome + File.separator + "lwi" + File.separator + "conf" + File.separator
                                + "overrides" + File.separator + "etpc.javaopt";
                File etpcFile = new File(etpcOptFile);

                if (etpcFile.exists()) {
                    try (DataInputStream dis = new DataInputStream(new FileInputStream(etpcOptFile))) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                        Properties properties = new Properties();
                        // Unlike the '=' splitting in ETPC_ConnectionCfg.init, Properties.load
                        // applies the standard properties syntax. ':' or whitespace can also
                        // separate key and value, backslashes act as escapes, and lines starting
                        // with # or ! are comments.
                        properties.load(br);

                        String temp_eTPC_home = properties.getProperty("-DTPC_HOME");
                        if (null != temp_eTPC_home && 0 != temp_eTPC_home.length()) {
                            if (logger.isLoggable(Level.FINEST)) {
                                logger.logp(Level.FINEST, CLASSNAME, methodName,
                                        "TPC_HOME_DEF configuration temp_eTPC_home: " + temp_eTPC_home);
                            }
                        }

                        // Strip surrounding quotes from the configured path
                        if (null != temp_eTPC_home && temp_eTPC_home.indexOf("\"") != -1) {
                            // Drops the first and last characters whenever a quote appears
                            // anywhere in the value, so "/opt/tpc" with surrounding quotes becomes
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

            } else {
                logger.logp(Level.WARNING, CLASSNAME, methodName, "Property twg.directory.root not found");
            }

        }

        // Read errors above are only logged, so they also end here as the not-set exception with
        // TPC_HOME_NOT_SET_ERRORCODE.
        if ((null == etpcHome) || etpcHome.length() == 0) {
            throw new eTPCException("The property TPC_HOME was not set in IBM Director, "
                    + "please check the eTPC server installation.", ETPC_Constants.TPC_HOME_NOT_SET_ERRORCODE);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName);
        }

        return etpcHome;
    }

}
