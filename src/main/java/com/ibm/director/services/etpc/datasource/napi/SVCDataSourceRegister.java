/*
 * Registers and unregisters SVC-type NAPI data sources with a remote disk manager service, and
 * keeps a matching SSH remote access point and stored credential in the resource caching service.
 * getInstance builds the disk and fabric proxies once from the connection configuration, and every
 * public operation goes through those proxies, so getInstance must succeed before addSVC,
 * removeSVC or checkNAPIExistence are called. addSVC checks the IP and key file, rejects an IP
 * that is already registered, and adds the NAPI, falling back through candidate versions. It then
 * tests, discovers and probes the NAPI, calling remove_NAPIs to roll back when a later step fails.
 * On success it creates or unlocks an SSH access point, stores the private key under the data
 * directory and saves the credential, while removeSVC undoes the registration and drops the access
 * point once no storage subsystem is hosted by it.
 */
package com.ibm.director.services.etpc.datasource.napi;

import com.ibm.collector.QueueTimeoutException;
import com.ibm.director.services.etpc.datasource.common.CredentialUtility;
import com.ibm.director.services.etpc.datasource.common.DataSourceActivator;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ETPC_Constants;
import com.ibm.director.services.etpc.datasource.common.InventoryTimeOutHelper;
import com.ibm.director.services.etpc.datasource.common.TPCAPIProxyImpl;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tpc.common.api.InvalidParameterException;
import com.ibm.tpc.common.api.MissingParameterException;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.NAPI;
import com.ibm.tpc.common.api.napi.SSHKey;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

@Copyright("\n\nLicensed Materials - Property of Sample Company\n\n(C) Copyright Sample Company 1999, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Company.\n\n\n")
/**
 * This class is used to add/remove SVC NAPI. The CLASS is a singleton.
 *
 *
 */
public class SVCDataSourceRegister
{

    private static Logger logger = Logger
            .getLogger("com.ibm.director.storage.etpc");
    private static final String CLASSNAME = SVCDataSourceRegister.class.getName();
    /**
     * Created eagerly when the class loads, so getInstance always has a non-null object to
     * synchronize on; only the connection setup in init is deferred.
     */
    private static SVCDataSourceRegister instance = new SVCDataSourceRegister();
    /**
     * Set only after both proxies are obtained; a failed init leaves it false, so the next
     * getInstance call retries the connection.
     */
    private boolean init = false;
    /**
     * Proxy for every NAPI query, add, probe and removal in this class; it stays null until init
     * succeeds, so calling any operation on an uninitialized object would fail.
     */
    private IDiskManagerService diskService = null;
    /**
     * Used only when addSVC asks InventoryTimeOutHelper for a suggested timeout level after a
     * successful probe.
     */
    private IFabricManagerService fabricService = null;
    /**
     * Written as the AccessType of a new SSH access point, while the port is embedded in every
     * AccessInfo URL built or searched for here.
     */
    private static final String SSH_RSAP_NAME = "SSH";
    private static final int SSH_RSAP_PORT = 22;
    /**
     * Every access point query, whether in addSVC or removeSVC, filters on this AccessClass value,
     * and createSSHRSAP writes the same value, so a change here must be made consistently or
     * existing access points will no longer be found.
     */
    private static final String SSH_RSAP_CLASS = "com.ibm.usmi.systems.accesspoint.ssh.sshsap";
    /**
     * Name of the system property holding the root directory under which the data subdirectory for
     * stored private keys lives.
     */
    private static final String ISD_ROOT_VAR = "twg.directory.root";
    /**
     * Subdirectory below the root directory; isWithinDirectory checks each generated key file name
     * against it.
     */
    private static final String KEY_STORE_PATH = "data";

    /**
     * Private so that getInstance is the only way to reach the shared instance and its proxies.
     */
    private SVCDataSourceRegister()
    {
    }

    /**
     * Get the instance of this class
     *
     * @return SVCDataSourceRegistry  The instance of this class
     * @throws eTPCException
     */
    public static SVCDataSourceRegister getInstance() throws eTPCException
    {
        // Locking the single instance makes concurrent first callers run init at most once at a
        // time, and each one sees the init flag written by the other.
        synchronized (instance)
        {
            // A previous failed init leaves the flag false, so this check retries the connection
            // on every call until it succeeds.
            if (instance.init == false)
                instance.init();
        }
        return instance;
    }

    /**
     * initialize the instance. You have to call this method prior to execute any operation with this class.
     *
     * @throws eTPCException
     */
    private void init() throws eTPCException
    {
        try
        {
            // All four connection values come from the same configuration properties; the port
            // string must parse as an int, otherwise Integer.parseInt throws before any proxy is
            // created.
            final Properties tpcConfig = ETPC_ConnectionCfg.getInstance()
                    .getConnectionCfg();
            final String mTPC_User = tpcConfig.getProperty(
                    "TPC.DeviceServer.User").toString();
            final String mTPC_Pwd = tpcConfig.getProperty(
                    "TPC.DeviceServer.Password").toString();
            final String mTPC_IP = tpcConfig.getProperty(
                    "TPC.DeviceServer.IP").toString();
            final int mTPC_Port = Integer.parseInt(tpcConfig.getProperty(
                    "TPC.DeviceServer.Port").toString());

            // Both proxies are built from the same credentials and address; the disk proxy drives
            // the NAPI operations, and the fabric proxy is consulted only for timeout suggestions.
            diskService = TPCAPIProxyImpl.getDiskProxy(mTPC_User, mTPC_Pwd,
                    mTPC_IP, mTPC_Port);
            fabricService = TPCAPIProxyImpl.getFabricProxy(mTPC_User, mTPC_Pwd,
                    mTPC_IP, mTPC_Port);

            // Reached only when both proxies were obtained without an eTPCException.
            init = true;

        } catch (eTPCException e)
        {
            // Clears the disk proxy and the flag before rethrowing, so a later getInstance call
            // starts the connection again from scratch.
            diskService = null;
            init = false;
            throw e;
        }
    }

    /**
     * Upload a local key file to the managed server
     *
     * @param localKey
     *            The file path to the local key file
     * @return The file path to the such key file on the managed server
     * @throws eTPCException
     */
    private String uploadSSHKeytoTPCServer(String localKey)
            throws eTPCException
    {
        final String methodName = "uploadSSHKeytoTPCServer";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName, localKey);

        // Hands the local file path to the disk service for transfer; the returned path is what
        // addSVC passes to the NAPI add and later opens with getKeyFileEncrpytionMethod.
        final String cKeyOnTPCServer = TPCAPIProxyImpl.transferSSHKey(
                diskService, localKey);

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName, cKeyOnTPCServer);

        return cKeyOnTPCServer;
    }
    private String uploadSSHKeytoTPCServer(SSHKey localKey)
            throws eTPCException
    {
        final String methodName = "uploadSSHKeytoTPCServer";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName, localKey);

        // Overload for a key supplied as an SSHKey object rather than as a file path; addSVC picks
        // this one whenever its newkey argument is non-null.
        final String cKeyOnTPCServer = TPCAPIProxyImpl.transferSSHKey(
                diskService, localKey);

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName, cKeyOnTPCServer);

        return cKeyOnTPCServer;
    }

    /**
     * Add a SVC data source to be monitored and managed in ITPC.
     *
     * @param alias
     *            The alias name of the data source
     * @param ip
     *            The IP address the data source
     * @param uid
     *            The user name for the SSH authentication
     * @param keyfile
     *            The path to the private key
     * @param passPhrase
     *            The passphrase for the SSH authentication
     * @param version
     *            The version of the NAPI
     * @return <p/>
     * <p> 4=successful and others=unsuccessful</p>
     * @throws eTPCException
     */
    public int addSVC(String alias, String ip, String uid, String keyfile,
            String passPhrase, String version) throws eTPCException
    {
        // Delegates with a null SSHKey, so the key is always read from the keyfile path.
        return addSVC(alias, ip, uid, keyfile, passPhrase, version, null);
    }

    /**
     * Returns a status code from ETPC_Constants rather than throwing for the restart, discovery,
     * probe-timeout, timeout-suggestion and key-storage outcomes, while input errors, duplicates
     * and server failures surface as eTPCException.
     */
    public int addSVC(String alias, String ip, String uid, String keyfile,
            String passPhrase, String version, SSHKey newkey) throws eTPCException
    {
        final String methodName = "addSVC";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);

        // check if the TPC Server need to restart, if it is true, return 7001
        if (InventoryTimeOutHelper.getInstance().isRestartNeeded())
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.WARNING, CLASSNAME, methodName,
                        "need restart, return!");
                logger.exiting(CLASSNAME, methodName);
            }

            return ETPC_Constants.TPC_PROBE_NEED_ISD_RESTART;
        }

        // Normalizes the caller's address; the normalized form is what gets compared with existing
        // NAPI IPs, used for removal, and embedded in the key file name.
        final String ipAddress = IpAddrUtil.getManageableIPAddress(ip);

        // Both null and empty results are rejected before any key upload or remote call is made.
        if (ipAddress == null || ipAddress.length() == 0)
        {
            logger.logp(
                    Level.SEVERE,
                    CLASSNAME,
                    methodName,
                    "The IP address "
                            + ip
                            + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
            throw new eTPCException(
                    "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",
                    ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
        }

        // store the key file to feed onto TPC server
        String keyOnTPC = null;
        // An SSHKey object takes priority; the keyfile path is uploaded only when no key object is
        // given.
        if (newkey != null)
        {
            keyOnTPC = this.uploadSSHKeytoTPCServer(newkey);
        } else
        {
            keyOnTPC = this.uploadSSHKeytoTPCServer(keyfile);
        }

        // detect if the key file is encrypted by PUTTY or other.
        String encryptionMethod = "none";
        try
        {
            // The path returned by the upload is opened as a local file here, so a path that
            // cannot be opened is reported as an invalid key location.
            encryptionMethod = getKeyFileEncrpytionMethod(keyOnTPC);
        } catch (FileNotFoundException e)
        {
            throw new eTPCException(
                     "Invalid private key location.",
                     ETPC_Constants.INVALID_PRIVATE_KEY_LOCATION_ERRORCODE);
        }
        // Any value other than the literal "none" counts as encrypted; this includes a key file
        // whose header explicitly says "Encryption: none", which is still treated as unencrypted.
        boolean isKeyFileEncrpyted = !("none".equals(encryptionMethod));

        // a passphrase is only allowed for an encrypted key file
        if (!isKeyFileEncrpyted && ((passPhrase != null) && !passPhrase.isEmpty()))
        {
            throw new eTPCException(
                                    "Unnecessary Passphrase for a non-encrpyted key file. Please remove the passphrase and try again.",
                                    ETPC_Constants.UNNECESSARY_PASSPHARSE_ERRORCODE);
        }

        NAPI[] napis = null;

        try
        {
            // Fetches the NAPI list before anything is added; this same array is reused after
            // discovery to decide whether the device is already managed by a different data
            // source.
            napis = diskService.getNAPIs();
        } catch (TPCServerException e)
        {
            logger.logp(Level.WARNING, CLASSNAME, methodName,
                    "TPC Server exception occur", e);
            throw new eTPCException("The TPC server has an internal error",
                    ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        } catch (TPCRemoteException e)
        {
            logger.logp(Level.WARNING, CLASSNAME, methodName,
                    "TPC Server exception occur", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        } catch (QueueTimeoutException e)
        {
            logger.logp(Level.WARNING, CLASSNAME, methodName,
                    "TPC Server exception occur", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }

        // A null or empty list means nothing is registered yet, so the duplicate check is skipped.
        if (napis != null && napis.length != 0)
        {
            for (NAPI napi : napis)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, CLASSNAME, methodName,
                            "Checking SVC for NAPI IP: " + napi.getNapiIP());
                }
                // An exact string match with the normalized address counts as a duplicate; an
                // address written in another form that normalizes differently would not match.
                if (napi.getNapiIP() != null && napi.getNapiIP().length() > 0
                        && (napi.getNapiIP().compareTo(ipAddress) == 0))
                {
                    throw new eTPCException(
                            "Attempt to add SVC data source that has already been added.  To replace the datasource, please remove the datasource and then add it.",
                            ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_SVC_ERRORCODE);
                }
            }
        }

        // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list, and the
        // removal below and the recursion need to shrink it.
        List<String> versionCandidate = new ArrayList<String>(Arrays.asList("4","5","6"));

        if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASSNAME, methodName,
                        "versionCandidate:" + versionCandidate);

        // List.remove(Object) drops the requested version so it is not tried twice; for example
        // "5" leaves ["4","6"], giving the order 5, 4, 6, while a version not in the list leaves
        // all three as fallbacks.
        versionCandidate.remove(version);

        // Either returns a NAPI added with one of the versions or rethrows the exception from the
        // last attempt, so every later step can assume the NAPI exists on the server.
        NAPI napiSvc = this.recursivelyAddSVCNAPI(diskService, alias, ipAddress, uid, keyOnTPC, passPhrase, version, versionCandidate);

        // A failed connection test removes the added NAPI again and raises the error 4000.
        if (!TPCAPIProxyImpl.check_NAPIConnection(diskService, napiSvc))
        {
            logger.logp(
                    Level.WARNING,
                    CLASSNAME,
                    methodName,
                    "NAPI connection test failed because check_NAPIConnection function returned false.");
            TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
            throw new eTPCException("The TPC server has an internal error",
                    ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
        }

        // discover the added svc NAPI
        int discover_result = TPCAPIProxyImpl.discoverNAPI(diskService,
                diskService, napiSvc);

        // Only a discovery result of 1 continues the add; any other value returns the failure code
        // without removing the NAPI that was just added.
        if (discover_result == 1)
        {
            // Checked against the list taken before this NAPI was added, so a match means some
            // earlier data source already manages the same device; the new NAPI is then removed
            // and the attempt is reported as a duplicate.
            if (TPCAPIProxyImpl.isManagedDeviceExisted(diskService, napis,
                    ipAddress))
            {
            	// A failed rollback is only logged, so the duplicate error below is always the one
            	// the caller sees.
            	try {
            		TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
            	} catch (eTPCException myE_) {
            		logger.logp(Level.WARNING, CLASSNAME, methodName,
				    "Removing the SVC datasource failed", myE_);
            	}
                // duplicate add: managed device is registed by other SVC NAPI datasouce.
                throw new eTPCException(
                        "Attempt to add SVC data source that has already been added.  To replace the datasource, please remove the datasource and then add it.",
                        ETPC_Constants.ATTEMPT_TO_ADD_EXISTING_SVC_ERRORCODE);
            } else
            {
                // probe add svc NAPI
                int probe_result = -1;
                try {
                    // Probes with the "all" option; an exception here means the device cannot be
                    // managed, so the NAPI is removed before the error is handled.
                    probe_result = TPCAPIProxyImpl.probeNAPI(diskService, "all",
                            napiSvc);
                } catch (eTPCException myE) {
                    // if exception occur, means we can't manage this
                    // device, so just remove it.
                    try {
                        TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
                    } catch (eTPCException myE_) {
                        logger.logp(Level.WARNING, CLASSNAME, methodName,
                        "Removing the SVC datasource failed", myE_);
                    }
                    // Only the probe timeout error code becomes a return value; every other probe
                    // error is rethrown after the rollback.
                    if (myE.getErrorcode() == ETPC_Constants.SC_PROBE_FAILED_TIME_OUT_ERROR_CODE) {
                        logger.logp(Level.WARNING, CLASSNAME, methodName,
                        "A known timeout exception, return error code:5005", myE);
                        // The returned status comes from the helper's next timeout level rather
                        // than a fixed constant, so repeated timeouts can yield different codes.
                        int nextTimeoutLevel = InventoryTimeOutHelper.getInstance().getNextTimeoutLevel();
                        int returnCode = InventoryTimeOutHelper.getInstance().getReturnCode(nextTimeoutLevel);
                        logger.logp(Level.WARNING, CLASSNAME, methodName,
                        "Probing timeout return code:" + returnCode);

                        return returnCode;

                    } else {
                        throw myE;
                    }
                }

                // Any probe result other than 1 returns the failure code without rolling back the
                // added NAPI.
                if (probe_result == 1)
                {
                    /*
                     * probed a new NAPI. check the suggested timeout level
                     */
                    int suggestTimeoutLevel = InventoryTimeOutHelper
                            .getInstance().suggestTimeoutLevel(fabricService,
                                    diskService);

                    // A non-zero suggested level aborts the add: the NAPI is rolled back and the
                    // level-specific code from the helper is returned instead of success.
                    if (suggestTimeoutLevel != 0)
                    {
                        // The return code is computed before the rollback, so it is returned even
                        // when the removal fails and is only logged.
                        int returnCode = InventoryTimeOutHelper.getInstance()
                                .getReturnCode(suggestTimeoutLevel);
                        try
                        {
                            // roll back
                            TPCAPIProxyImpl.remove_NAPIs(diskService,
                                    ipAddress);
                        } catch (eTPCException myE_)
                        {
                            logger.logp(Level.WARNING, CLASSNAME, methodName,
                                    "Removing the SVC datasource failed", myE_);
                        }

                        return returnCode;
                    }

                    /*
                     *  Add SSH RSAP to the added SVC and show the access to the SVC device
                     */
                    List<String> storageIPs = getStorageIPs(napiSvc);
                    // Stays null if neither an existing access point is found nor a new one is
                    // created, in which case the key and credential steps are skipped.
                    ResourceInstance rsap = null;

                    // The access point lookups and updates below go through the resource caching
                    // service held by DataSourceActivator.
                    ResourceCachingService rcs = DataSourceActivator
                            .getInstance().getResourceCachingService();
                    ResourceListCriteria rlc = new ResourceListCriteria();

                    String accessfilterString = "";
                    // With no storage IPs no filter can be built, so no access point is looked up
                    // or created and the add still succeeds.
                    if (!storageIPs.isEmpty())
                    {
                        for (String tmpip : storageIPs)
                        {
                            // IPv6 addresses are bracketed so the port separator stays
                            // unambiguous, for example fe80::1 becomes [fe80::1] while an already
                            // bracketed or IPv4 address is left as is.
                            if (tmpip.contains(":") == true
                                    && tmpip.indexOf("[") == -1)
                            {
                                tmpip = "[" + tmpip + "]";
                            }
                            if (accessfilterString.isEmpty())
                            {
                                accessfilterString += "AccessInfo='http://"
                                        + tmpip + ":" + SSH_RSAP_PORT + "/'";
                            } else
                            {
                                accessfilterString += " OR AccessInfo='http://"
                                        + tmpip + ":" + SSH_RSAP_PORT + "/'";
                            }
                        }
                        // The OR clauses are wrapped in parentheses so the AccessClass condition
                        // applies to every alternative, not only the first.
                        String filterString = "AccessClass='"
                                + SSH_RSAP_CLASS + "' AND ("
                                + accessfilterString + ")";

                        // Adds the filter to the criteria object created earlier without a
                        // resource type.
                        rlc.addResourceFilter(new ResourceFilter(
                                "RemoteServiceAccessPoint", null, filterString));

                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASSNAME, methodName,
                                    "query rsap using below filter : "
                                            + filterString);

                        ResourceInstance[] existedSSHRSAPs = null;
                        try
                        {
                            // A caching failure is only logged, leaving the array null, which
                            // sends control to the branch that creates a new access point.
                            existedSSHRSAPs = rcs.getResources(rlc);
                        } catch (ResourceCachingException e)
                        {
                            logger.logp(Level.WARNING, CLASSNAME, methodName,
                                    "Can't using RCS to search for the SSH RSAP",
                                    e);
                        }
                        // When several access points match, only the first one is reused.
                        if (existedSSHRSAPs != null
                                && existedSSHRSAPs.length > 0)
                        {
                            rsap = existedSSHRSAPs[0];
                            if (logger.isLoggable(Level.FINEST))
                                logger.logp(Level.FINEST, CLASSNAME,
                                        methodName,
                                        "Found existed SSH RSAP : " + rsap);
                            try
                            {
                                // Forces a reused access point back to Unlocked; failures to set
                                // or save the property are logged and do not stop the add.
                                rsap.setProperty(new Property(
                                        "AccessState", "Unlocked",
                                        1));
                            } catch (ResourceCollectionException e)
                            {
                                logger.logp(Level.WARNING, CLASSNAME,
                                        methodName,
                                        "Can't set the property for the SSH RSAP",
                                        e);
                            }
                            try
                            {
                                rcs.changeResource(rsap);
                            } catch (ResourceCachingException e)
                            {
                                logger.logp(Level.WARNING, CLASSNAME, methodName, "Can't add the SSH RSAP", e);
                            }

                        } else
                        {
                            // if there are no existed SSH remote access point,
                            // create one.
                            try
                            {
                                // The new access point is built from the data source address, not
                                // from the storage IPs used in the search, so its AccessInfo may
                                // differ from the filter values.
                                rsap = createSSHRSAP(ipAddress);
                            } catch (ResourceCollectionException e)
                            {
                                logger.logp(Level.WARNING, CLASSNAME, methodName, "rcs exception when create ssh rsap", e);
                            }
                            try
                            {
                                rcs.addResource(rsap);
                            } catch (ResourceCachingException e)
                            {
                                logger.logp(Level.WARNING, CLASSNAME, methodName, "Can't add the SSH RSAP", e);
                            }
                        }

                        // The credential is keyed by the AccessInfo of whichever access point was
                        // reused or created.
                        if (rsap != null)
                        {
                            String accessInfo = rsap.getProperty(
                                    "AccessInfo").getValue();

                            // need to save the key and then feed it to the credential store
                            String PrivateKeyFilePath = null;

                            // get the ISD root diretory
                            String isdroot = System.getProperty(ISD_ROOT_VAR);

                            // Without the root property there is no place to store the key, so the
                            // add returns failure even though the NAPI itself stays registered.
                            if (isdroot == null || isdroot.length() <= 0)
                            {
                                logger.logp(Level.WARNING, CLASSNAME, methodName, "The ISD root directory is not set in env. No keypair would be generated");
                                // no private key stored. not continue
                                return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
                            }

                            // save the key in data directory
                            // let's rename the key as uid(username) + "_PRIVATE_" + ip
                            String ipForName = ipAddress.replace(".", "_");
                            ipForName = ipForName.replace(":", "_");
                            final String privateKeyName = isdroot + File.separator + KEY_STORE_PATH +
                                    File.separator + uid + "_PRIVATE_" + ipForName;

                            // The uid is placed into the path unchecked, so a value containing
                            // path segments such as .. could point outside the data directory;
                            // such names are refused.
                            if (!isWithinDirectory(new File(isdroot + File.separator + KEY_STORE_PATH),
                                    new File(privateKeyName)))
                            {
                                logger.logp(Level.WARNING, CLASSNAME, methodName, "The private key file name does not resolve to a location within the data directory. No key would be stored");
                                return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
                            }

                            // A supplied SSHKey is written to the generated file, and that file
                            // becomes the credential's key path.
                            if (newkey != null)
                            {
                                // save the key in a local file
                                File privateKeyFileIO = new File(privateKeyName);
                                FileOutputStream fo = null;
                                try
                                {
                                    // The stream overwrites any existing file of the same name, so
                                    // a later add for the same user and IP replaces the stored
                                    // key.
                                    fo = new FileOutputStream(privateKeyFileIO);
                                    fo.write(newkey.getKey());
                                    fo.flush();
                                } catch (FileNotFoundException e)
                                {
                                    logger.logp(Level.WARNING, CLASSNAME, methodName, "Can't create the private key file", e);
                                    return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
                                } catch (IOException e)
                                {
                                    logger.logp(Level.WARNING, CLASSNAME, methodName, "IO exception occur when write the file", e);
                                    return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
                                } finally
                                {
                                    // Close errors are ignored because the bytes were already
                                    // written and flushed in the try block.
                                    if (fo != null)
                                        try
                                        {
                                            fo.close();
                                        } catch (IOException e)
                                        {
                                        }
                                }

                                PrivateKeyFilePath = privateKeyName;
                            } else {
                                // Starts from the original path, so if the copy below fails or is
                                // skipped, the credential still points at a readable key file.
                                PrivateKeyFilePath = keyfile;

                                // make a copy of the original private key in the data directory,
                                // named in the SSH RSAP format.
                                if (keyfile != null && !keyfile.equalsIgnoreCase(privateKeyName)) {

                                    FileInputStream fis = null;
                                    FileOutputStream fos = null;

                                    try {
                                        // Copies the caller's key into the data directory; the
                                        // equality check above skips copying a file onto itself,
                                        // which opening the output stream would truncate first.
                                        fis = new FileInputStream(keyfile);
                                        fos = new FileOutputStream(privateKeyName);
                                        if (fis != null && fos != null) {

                                            FileChannel iChannel = fis.getChannel();
                                            FileChannel oChannel = fos.getChannel();

                                            // Transfers the whole file size in a single channel
                                            // call, starting at position zero.
                                            long len = iChannel.size();
                                            iChannel.transferTo(0, len, oChannel);
                                        }

                                        // Switched to the copy only after the transfer returned
                                        // without an IOException.
                                        PrivateKeyFilePath = privateKeyName;
                                    } catch (IOException e) {
                                        logger.logp(Level.SEVERE, CLASSNAME, methodName,
                                                "IOException occur when writing the key file. Will use the original file.", e);
                                    } finally {
                                        if (fis != null) {
                                            try {
                                                fis.close();
                                            } catch (IOException e) {
                                            }
                                        }
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                            }
                                        }
                                    }
                                }
                            }

                            // remove current ones and store the new key pair.
                            CredentialUtility.removeCredentials(accessInfo, 2);

                            // Called after the removal above, so each access point ends up with
                            // exactly the credential from this add: its uid, key path and
                            // passphrase.
                            CredentialUtility.saveCredential(accessInfo, uid,
                                PrivateKeyFilePath, passPhrase);
                        }
                    } else
                    {
                        logger.logp(
                                Level.WARNING,
                                CLASSNAME,
                                methodName,
                                "Storage device ip not found, so don't create ssh rsap");
                    }

                } else
                {
                    if (logger.isLoggable(Level.FINER))
                    {
                        logger.exiting(CLASSNAME, methodName, ETPC_Constants.ADD_DATA_SOURCE_FAILED);
                    }
                    // Probe result was not 1; the NAPI added above is not removed in this case.
                    return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
                }
            }
        } else
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASSNAME, methodName, ETPC_Constants.ADD_DATA_SOURCE_FAILED);
            }
            // Discovery result was not 1; like the probe branch, this returns failure while
            // leaving the added NAPI in place.
            return ETPC_Constants.ADD_DATA_SOURCE_FAILED;
        }
        // success, return 4
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName, ETPC_Constants.ADD_DATA_SOURCE_SUCCEED);

        // Reached only after a discovery and probe result of 1 and a suggested timeout level of 0,
        // whether or not an access point and credential were stored.
        return ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
    }

    /**This method is to add svc napi recursively.
    * when adding with the given version fails, try the remaining candidate versions in order.
    * if all failed, throw eTPCException.
    */
    private NAPI recursivelyAddSVCNAPI(IDiskManagerService diskService, String alias, String ipAddress, String uid,
            String keyOnTPC, String passPhrase, String version, List<String> versionCandidate) throws eTPCException{
      // The candidate list is shared across the recursive calls and shrinks by one each time,
      // which bounds the depth to the list length plus one.
      String methodName = "recursivelyAddSVCNAPI";
      try {
        // Any eTPCException from the add triggers the next candidate; other exception types
        // propagate at once without a retry.
        NAPI svcNAPI = TPCAPIProxyImpl.addSVC_NAPI(diskService, alias, ipAddress, uid, keyOnTPC, passPhrase, version);
        if (logger.isLoggable(Level.FINEST))
          logger.logp(Level.FINEST, CLASSNAME, methodName, "Add SVC succeeded with version:" + version);

        return svcNAPI;
      } catch (eTPCException ex) {
        //if no more candidate to try, throw original exception
        if (versionCandidate != null && versionCandidate.size() > 0) {
          // Candidates are taken from the front, so the order in addSVC's list decides the
          // fallback order.
          String candidateVersion = versionCandidate.get(0);
          versionCandidate.remove(0);
          logger.logp(Level.WARNING, CLASSNAME, methodName, "Add SVC failed with version:" + version + ", try another candidate version:" + candidateVersion);
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASSNAME, methodName, "Candidate remain:" + versionCandidate);

          // Returns directly, so the first version that succeeds wins and the remaining candidates
          // are never tried.
          return recursivelyAddSVCNAPI(diskService, alias, ipAddress, uid, keyOnTPC, passPhrase, candidateVersion, versionCandidate);
        } else {
          logger.logp(Level.WARNING, CLASSNAME, methodName, "No more candidate version, throw eTPCException");
          // Rethrows the exception from the final attempt, so the caller sees the error of the
          // last version tried rather than the first.
          throw ex;
        }
      }
    }

    /**
     * Remove a SVC data source.
     *
     * @param ip
     *            The IP address of the data source to be removed
     * @return 0=successful and others=unsuccessful
     * @throws eTPCException
     */
    public int removeSVC(String ip) throws eTPCException
    {
        final String methodName = "removeSVC";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName, new Object[]
            { ip });
        // Overwritten by one of the two removal calls below; this initial value is returned only
        // if neither of them runs.
        int result = ETPC_Constants.REMOVE_DATA_SOURCE_FAILED; // return failed if
                         // unexpected

        ArrayList<String> mDeviceList = null;
        NAPI[] napis = null;

        // Uses the same normalization as addSVC, so a NAPI registered there is found again under
        // the same address form.
        final String ipAddress = IpAddrUtil.getManageableIPAddress(ip);

        if (ipAddress == null || ipAddress.length() == 0)
        {
            logger.logp(
                    Level.SEVERE,
                    CLASSNAME,
                    methodName,
                    "The IP address "
                            + ip
                            + " is incorrect and IpAddrUtil.getManageableIPAddress cannot return a manageble ip for this.");
            throw new eTPCException(
                    "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.",
                    ETPC_Constants.UNMANAGEABLE_IP_ADDRESS_ERROR_CODE);
        }

        try
        {
            // Each of the three server exception types is wrapped in an eTPCException with a
            // server or remote error code, so callers only need to handle eTPCException.
            napis = diskService.getNAPIs();
        } catch (TPCServerException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                    "TPC Server exception", e);

            throw new eTPCException("The TPC server has an internal error",
                    ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        }
        catch (TPCRemoteException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                    "TPC Remote exception", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }
        catch (QueueTimeoutException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                    "TPC Remote exception", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }

        // The loop stops at the first NAPI whose IP equals the normalized address.
        boolean found = false;

        if (napis != null && napis.length != 0)
        {
            for (NAPI napi : napis)
            {
                String napiIP = napi.getNapiIP();
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, CLASSNAME, methodName,
                            "Checking SVC for NAPI IP: " + napiIP);
                }
                if (napiIP != null && napiIP.equals(ipAddress))
                {
                    if (logger.isLoggable(Level.FINEST))
                    {
                        logger.logp(Level.FINEST, CLASSNAME, methodName,
                                "Found NAPI IP address, same as ipAddress");
                    }
                    found = true;
                    break;
                }
            }
        }

        // Removing an address that was never added throws instead of returning a failure code.
        if (!found)
        {
            throw new eTPCException(
                    "Attempt to remove SVC data source that hasn't been added.",
                    ETPC_Constants.ATTEMPT_TO_REMOVE_UNADDED_SVC_ERRORCODE);
        }

        // Storage subsystems are looked up by the NAPI address; when there are any, only they are
        // removed, and the NAPI-only removal is used otherwise.
        mDeviceList = TPCAPIProxyImpl.retrieveNAPIStorageSubsystems(
                diskService, ipAddress);

        if (mDeviceList != null && mDeviceList.size() != 0)
        {
            result = TPCAPIProxyImpl.removeStorageSubsystems(diskService,
                    mDeviceList);
        } else
        {
            // NAPIs can have no associated storage device. In this case,
            // remove the NAPI itself.
            if (logger.isLoggable(Level.FINEST))
            {
                logger.logp(Level.FINEST, CLASSNAME, methodName,
                        "no devices managed by SVC NAPI data source: "
                                + ipAddress);
            }
            // Chosen when the NAPI manages no subsystem, so the NAPI is still removed in that
            // case.
            result = TPCAPIProxyImpl.remove_NAPIs(diskService, ipAddress);
        }

        // Remove the ssh rsap when the svc napi is removed.
        // only the ssh under this deleted NAPI/device ip will be removed
        ResourceCachingService rcs = DataSourceActivator.getInstance()
                .getResourceCachingService();

        // Matches the IPAddress property that createSSHRSAP sets from the data source address, not
        // the storage IPs addSVC may have matched.
        ResourceListCriteria findSSHCriteria = new ResourceListCriteria(
                "RemoteServiceAccessPoint");
        findSSHCriteria.addResourceFilter(new ResourceFilter(
                "RemoteServiceAccessPoint", null,
                "AccessClass='" + SSH_RSAP_CLASS + "'"
                        + " AND " + "IPAddress='" + ipAddress + "'"));

        ResourceInstance[] foundSSHs = null;
        try
        {
            // A lookup failure leaves the array null, so the access point cleanup is skipped and
            // the removal result is still returned.
            foundSSHs = rcs.getResources(findSSHCriteria);
        } catch (ResourceCachingException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, methodName,
                    "Can't using RCS to search for the SSH RSAP", e);
            // but this is not fatal, ITPC remove svc still succeeded
        }

        // check if the associated ssh is orphan, remove it.
        if (foundSSHs != null && foundSSHs.length > 0)
        {
            // Only the first matching access point is examined and possibly removed.
            ResourceInstance[] hostStorages = null;
            try {
                // Asks for StorageSubsystem resources linked through the "hosts" relationship; any
                // such link means the access point is still in use.
                hostStorages = rcs.getRelatedResources(
                        foundSSHs[0].getResourceReference(),
                        "hosts",
                        "StorageSubsystem");
            } catch (ResourceCachingException e) {
                logger.logp(
                        Level.SEVERE,
                        CLASSNAME,
                        methodName,
                        "RCS have exception when retrieve the host storage",
                        e);
                // skip the removal
                return result;
            }
            // The access point is removed only when it hosts no subsystem, so an access point
            // still serving other storage survives.
            if (hostStorages == null || hostStorages.length <= 0) {
                try {
                    rcs.removeResource(foundSSHs[0].getResourceReference());
                } catch (ResourceCachingException e) {
                    logger.logp(
                            Level.SEVERE,
                            CLASSNAME,
                            methodName,
                            "RCS have exception when remove the orphan SSH RSAP",
                            e);
                    // but this is not fatal, ITPC remove svc still succeeded
                }
            }
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName, result);

        // Reports the result of the subsystem or NAPI removal; access point cleanup failures never
        // change it.
        return result;
    }

    /**
     * This method creates a sshsap for the given storage device.
     * @param String ip
     * @return ResourceInstance
     * @throws ResourceCollectionException
     */

    private static ResourceInstance createSSHRSAP(String ip)
            throws ResourceCollectionException
    {
        final String methodName = "createSSHRSAP";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, "createSSHRSAP");
        String formattedIP = ip;
        if (ip.contains(":") == true && ip.indexOf("[") == -1)
        {
            formattedIP = "[" + formattedIP + "]";
        }
        // This string is used as Name, DisplayName and AccessInfo, and it matches the form addSVC
        // searches for, so an access point created here is found on the next add for the same
        // address.
        String accessInfo = "http://" + formattedIP + ":" + SSH_RSAP_PORT +"/";

        // Built locally only; addSVC must pass it to the caching service's addResource for it to
        // be stored.
        ResourceInstance sapInstance = new ResourceInstance("", null,
                "RemoteServiceAccessPoint");
        sapInstance.setProperty(new Property("Name", accessInfo,
                1));
        sapInstance.setProperty(new Property("DisplayName", accessInfo,
                1));
        sapInstance.setProperty(new Property("AccessInfo", accessInfo,
                1));
        sapInstance.setProperty(new Property("Port", SSH_RSAP_PORT,
                7));
        sapInstance.setProperty(new Property("AccessType", SSH_RSAP_NAME,
                1));
        sapInstance.setProperty(new Property("AccessState", "Unlocked",
                1));
        sapInstance
                .setProperty(new Property("AccessClass", SSH_RSAP_CLASS,
                        1));
        // The numeric properties are given with their own third argument values (7 and 10), while
        // every string property uses 1.
        sapInstance.setProperty(new Property("OperationalStatus", 2,
                7));
        sapInstance.setProperty(new Property("ObjectType",
                "RemoteServiceAccessPoint",
                1));
        sapInstance.setProperty(new Property("CommunicationState", 2,
                10));
        // Stores the unbracketed address, which is the value removeSVC filters on when it looks
        // the access point up for deletion.
        sapInstance.setProperty(new Property("IPAddress", ip,
                1));
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, "createSSHRSAP", sapInstance);
        return sapInstance;
    }

    /**
     * Check if an NAPI that has specific IP address is already resisted in
     * ITPC, and return the result.
     *
     * @param ipAddress
     *            The IP address of the NAPI to be checked
     * @return boolean  The result. True means the NAPI is already registered. False means not
     * @throws eTPCException
     */
    public boolean checkNAPIExistence(String ipAddress) throws eTPCException
    {
        final String methodName = "checkNAPIExistence";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, "checkNAPIExistence");
        // Normalizes as addSVC does so the comparison uses the same form; a null result means the
        // address cannot be resolved and is reported as not registered.
        ipAddress = IpAddrUtil.getManageableIPAddress(ipAddress);
        // Only null is checked here; an empty normalized address is still compared against the
        // NAPI list and simply finds no match.
        if (ipAddress == null)
        {
            logger.logp(Level.WARNING, CLASSNAME, "checkNAPIExistence",
                    "Can't resolve the IP as a valid IP address");
            if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASSNAME, "checkNAPIExistence");
            return false;
        }
        NAPI[] napis = null;
        try
        {
            // Server failures are wrapped the same way as in removeSVC, so an unreachable server
            // throws rather than returning false.
            napis = diskService.getNAPIs();
        } catch (TPCServerException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "checkNAPIExistence",
                    "TPC Server exception", e);

            throw new eTPCException("The TPC server has an internal error",
                    ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE, e);
        }
        catch (TPCRemoteException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "checkNAPIExistence",
                    "TPC Remote exception", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }
        catch (QueueTimeoutException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "checkNAPIExistence",
                    "TPC Remote exception", e);
            throw new eTPCException(
                    "The TPC server has a remote communication error",
                    ETPC_Constants.TPC_REMOTE_ERROR_ERRORCODE, e);
        }
        if (napis != null && napis.length != 0)
        {
            for (NAPI napi : napis)
            {
                String napiIP = napi.getNapiIP();
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, CLASSNAME, "checkNAPIExistence",
                            "Checking SVC for NAPI IP: " + napiIP);
                }
                // Returns at the first exact match; a null NAPI IP never matches.
                if (napiIP != null && napiIP.equals(ipAddress))
                {
                    if (logger.isLoggable(Level.FINEST))
                    {
                        logger.logp(Level.FINEST, CLASSNAME,
                                "checkNAPIExistence",
                                "Found NAPI IP address, same as ipAddress");
                    }
                    if (logger.isLoggable(Level.FINER))
                        logger.exiting(CLASSNAME, "checkNAPIExistence");
                    return true;
                }
            }
        }
        // Also reached when the server returns no NAPIs at all.
        return false;
    }


    /**
     * Utility function to figure out the encryption method. Both PuTTY key
     * files (read from the "Encryption:" header) and other key files (read
     * from the "DEK-Info:" header) are covered here.
     *
     * @param  filepath The file path of the private key
     * @return The encryption method
     * @throws FileNotFoundException
     */

    public static String getKeyFileEncrpytionMethod(String filepath)
            throws FileNotFoundException {
        // Stays "none" unless a matching header is found, so a file without the expected header is
        // reported as unencrypted.
        String encryptionMethod = "none";
        // Constructing the Scanner is the only step that can throw FileNotFoundException out of
        // this method; later errors are swallowed by the catch below.
        Scanner sc = new Scanner(new File(filepath));

        String firstNonEmptyLine = "";
        try {
            // Blank lines are skipped; if the file holds only blank lines the marker check below
            // sees an empty string and the other header pattern is used.
            while (sc.hasNextLine()) {
                firstNonEmptyLine = sc.nextLine();
                if (firstNonEmptyLine != null && !firstNonEmptyLine.isEmpty())
                    break;
            }
            // The marker is looked for only in the first non-empty line, so it decides which
            // header is searched for.
            final boolean isPuttyKey = firstNonEmptyLine.contains("PuTTY-User-Key-File");

            String encrpytionInfo = null;
            // A horizon of 0 lets the search run through the rest of the input after the first
            // line; for a line "Encryption: aes256-cbc" the captured value is "aes256-cbc".
            if (isPuttyKey) {
                encrpytionInfo = sc
                        .findWithinHorizon("Encryption:\\s*((:?\\w|-)+)", 0);
            } else {
                // The header value must be followed by a comma; for "DEK-Info: AES-128-CBC,0A1B"
                // the captured value is "AES-128-CBC".
                encrpytionInfo = sc.findWithinHorizon(
                        "DEK-Info:\\s*((:?\\w|-)+)\\s*,", 0);
            }
            if (encrpytionInfo != null) {
                MatchResult result = sc.match();
                // Group 1 is the whole token after the header name and whitespace, without the
                // trailing comma.
                encryptionMethod = result.group(1);
            }
        } catch (Exception e) {
            // keep the encryption method found so far
        } finally {
            sc.close();
        }
        return encryptionMethod;
    }




    /**
     * Decides whether a file path lies strictly inside a directory after resolving both paths;
     * addSVC uses it to keep generated key file names inside the data directory.
     */
    private static boolean isWithinDirectory(File dir, File file)
    {
        try
        {
            // Canonical paths resolve "." and ".." segments and symbolic links, so a name like
            // data/../x is judged by where it really points.
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as /root/data2/key from passing as
            // inside /root/data.
            if (!dirPath.endsWith(File.separator))
                dirPath = dirPath + File.separator;
            // The directory itself does not count as inside, since its canonical path lacks the
            // trailing separator.
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e)
        {
            // Any path that cannot be resolved is treated as outside, so the caller refuses to
            // store the key.
            return false;
        }
    }

    /**
     * Returns the IP addresses of the storage subsystem behind a NAPI as a list, empty whenever
     * nothing is found or a server call fails, so addSVC can always iterate it.
     */
    private List<String> getStorageIPs(NAPI napi)
    {
        final String METHOD = "getStorageIPs";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASSNAME, "getStorageIPs", napi);
        }
        List<String> storageIPs = new ArrayList<String>();
        try
        {
            // Looks up subsystems by the NAPI's data source address, the same lookup removeSVC
            // does by IP.
            List<String> storages = TPCAPIProxyImpl
                    .retrieveNAPIStorageSubsystems(diskService,
                            napi.getDataSourceIpAddress());
            if (storages == null || storages.isEmpty())
            {
                logger.logp(Level.WARNING, CLASSNAME, "getStorageIPs",
                        "No Storage Device found for napi " + napi);
                if (logger.isLoggable(Level.FINER))
                {
                    logger.exiting(CLASSNAME, "getStorageIPs", storageIPs);
                }
                return storageIPs;
            }
            // When several subsystems are returned only the first one's addresses are used; the
            // others are just logged.
            String deviceId = storages.get(0);
            if (storages.size() > 1)
                logger.logp(Level.WARNING, CLASSNAME, "getStorageIPs",
                        "Found storages " + storages + " for napi " + napi);

            // Requests just the IP_ADDRESS attribute for the one device, and reads the first map
            // in the result.
            HashMap<String, Object>[] allAttribs = diskService.getStorageSubsystemAttributes(
                    new String[]
                    { deviceId }, new String[]
                    { "IP_ADDRESS" });
            if (allAttribs == null || allAttribs.length == 0)
            {
                logger.logp(Level.WARNING, CLASSNAME, "getStorageIPs",
                        "IP address not found for storage " + deviceId);
                if (logger.isLoggable(Level.FINER))
                {
                    logger.exiting(CLASSNAME, "getStorageIPs", storageIPs);
                }
                return storageIPs;
            }
            // The attribute may be absent, in which case the list stays empty.
            String ipaddress = (String) allAttribs[0]
                    .get("IP_ADDRESS");
            if (ipaddress != null)
            {
                StringTokenizer tokens = new StringTokenizer(ipaddress, ",");
                while (tokens.hasMoreTokens())
                {
                    storageIPs.add(tokens.nextToken().trim());
                }
            }
        } catch (eTPCException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "getStorageIPs",
                    "Exception in query storage for napi " + napi, e);
        } catch (TPCServerException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "getStorageIPs",
                    "Exception in query storage for napi " + napi, e);
        } catch (InvalidParameterException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "getStorageIPs",
                    "Exception in query storage for napi " + napi, e);
        } catch (MissingParameterException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "getStorageIPs",
                    "Exception in query storage for napi " + napi, e);
        } catch (TPCRemoteException e)
        {
            logger.logp(Level.SEVERE, CLASSNAME, "getStorageIPs",
                    "Exception in query storage for napi " + napi, e);
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASSNAME, "getStorageIPs", storageIPs);
        }
        // Each caught exception is only logged, so a failed query returns an empty list and addSVC
        // then skips creating an access point.
        return storageIPs;
    }

}
