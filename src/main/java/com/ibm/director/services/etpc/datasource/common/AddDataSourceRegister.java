package com.ibm.director.services.etpc.datasource.common;

import com.ibm.director.services.etpc.datasource.cim.CIMFabricDataSourceRegister;
import com.ibm.director.services.etpc.datasource.cim.CIMStorageDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.DS8KDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.SVCDataSourceRegister;
import com.ibm.director.services.etpc.datasource.napi.XIVDataSourceRegister;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tpc.common.api.napi.SSHKey;
import com.ibm.usmi.services.task.IActivationContext;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers data sources of the supported categories.
 */

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n" +
		   "(C) Copyright Example Corp. 2008, 2013 All Rights Reserved.\n\n" +
		   "US Government Users Restricted Rights - Use, duplication or\n" +
		   "disclosure restricted by GSA ADP Schedule Contract with\n" +
		   "Example Corp.\n\n\n")
public class AddDataSourceRegister {

	// this class name
	private static final String CLASS = "AddDataSourceRegister";

	// the main plugin logger
	private static final Logger logger;

	static {
		logger = Logger.getLogger("com.ibm.director.storage.etpc");
	}

	private static AddDataSourceRegister addDataSourceRegisterInstance = null;

	/**
	 * Default SSH port, used to check whether the target server can be reached.
	 */
	private static int DEFAULT_LINUX_SSH_PORT = 22;

	/**
	 * Don't allow constructor initialization
	 */
	private AddDataSourceRegister() {
	}

	/**
	 * Synchronization makes lazy creation happen only once under concurrent first calls; after
	 * that the same instance is always returned.
	 */
	public static synchronized AddDataSourceRegister getInstance(){
		if(addDataSourceRegisterInstance == null){
			addDataSourceRegisterInstance = new AddDataSourceRegister();
		}
		return addDataSourceRegisterInstance;
	}

	/**
	 * The main entry point to this class.  This class will
	 * direct the request to the proper class that will communicate the request
	 * to the target server.  The requests from this entry point can either be
	 * for adding a SVC, XIV, DS8K, fabric or storage datasource
	 *
	 * @param category Type of category.  Can be SVC, XIV, DS8K, STORAGE, FABRIC
	 * @param ipAddress IP address of the trying to be added datasource
	 * @param port Port number.
	 * @param protocol The protocol.  Can be HTTP or HTTPS
	 * @param userid User Id of the credential
	 * @param password Password of the credential
	 * @param namespace CIM Namespace
	 * @param filekey SSH Key for the Storage device if needed.
	 * @param passphrase Storage device needs a pass phrase.  Can be null if not needed.
	 * @param version Storage device needs a version. Can be null if not needed.
	 * @param sshKeyData The contents of the SSH key file, or null
	 * @param context the activation context used to report progress
	 * @return The return code resulting from adding the datasource to the datamanager.
	 * @throws eTPCException if a check fails, the category is unknown or the datasource can't be added
	 */
	public int addDataSource(String category, String ipAddress, String port,
			 String protocol, String userid, String password,
			 String namespace, String filekey, String passphrase, String version,
			 String sshKeyData, IActivationContext context)
			throws eTPCException {

		// The default of 4 matches the value the closing log line describes as success; every
		// known branch overwrites it with the handler's result, and an unknown category throws
		// instead.
		int returnCode = ETPC_Constants.ADD_DATA_SOURCE_SUCCEED;
		final String METHOD = "addDataSource";

		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS, METHOD);
		}

		// Temporarily force INFO so this message is always logged
		String defaultUserid = "admin";
		// The level is read before it is forced so it can be put back afterwards; this may be
		// null, meaning the level is inherited from the parent logger, and setting null restores
		// that.
		Level origLevel = logger.getLevel();
		// The logger is shared through its name, so other threads logging in this window also run
		// at INFO; the password and passphrase are left out of the message.
		logger.setLevel(Level.INFO);
		logger.logp(Level.INFO, CLASS, METHOD,
				"Call to add datasource with parameters: " +
				"\nCategory = " + category + "\n" + "ipAddress = " + ipAddress +
				"\n" + "port = " + port + "\n" + "protocol = " + protocol +
				"\n" + "userid = " + userid + "\n" + "namespace = " + namespace +
				"\n" + "filekey = " + filekey + "\n" + "version = " + version);
		logger.setLevel(origLevel);

		// remove the surrounding blank space of the ipAddress
		if(ipAddress != null){
			// Trimming happens before any branch uses ipAddress, so the checks, the lookup and the
			// handlers all see the trimmed value.
			ipAddress = ipAddress.trim();
		}
		context.updateProgress("PROGRESSCATEGORYOVERALL", 25L);

		// Check to see if we have a SVC datasource
		if (category.equalsIgnoreCase("SVC")) {

			SVCDataSourceRegister svcHandler = SVCDataSourceRegister.getInstance();
			context.updateProgress("PROGRESSCATEGORYOVERALL", 50L);

			try {
				// The version is normalised before the key is built and before it is logged and
				// passed to addSVC.
				version = TPCAPIProxyImpl.validateVersion(version);

				// check if we have a SVC key file that needs to be added
				SSHKey newkey = null;
				// The SSH key object is built only when key content was supplied; otherwise addSVC
				// receives null and the file key name alone.
				if(sshKeyData != null){
					try{
						newkey = new SSHKey(filekey, sshKeyData.getBytes());
					}
					catch(IOException e){
						String msg = "Unable to create an SVC ssh key file due to an exception.";
						logger.logp(Level.SEVERE, CLASS, METHOD, msg + "  Reason: ", e);
						throw new eTPCException(msg, ETPC_Constants.SSH_KEY_UNREADABLE, e);
					}
				}

				// The level is forced to INFO again here because the SVC branch logs its own
				// parameter summary, and origLevel is restored right after.
				logger.setLevel(Level.INFO);
				logger.logp(Level.INFO, CLASS, METHOD,
						"Call to add SVC with parameters: " +
						"\nipAddress = " + ipAddress +
						"\nuserid = " + defaultUserid + "\n" +
						"filekey = " + filekey +
						"\nversion = " + version);
				logger.setLevel(origLevel);

				// perform checks before add datasource
				// check connectable for target server
				assertConnectable(ipAddress, DEFAULT_LINUX_SSH_PORT);
				// check the file key can't be empty
				assertNotBlack("file key", ETPC_Constants.ETPC_EXCEPTION_KEYFILE_IS_EMPTY, filekey);
				// SVC always uses the fixed user id "admin"; the userid and password arguments are
				// ignored for this category.
				returnCode = svcHandler.addSVC(null, ipAddress, defaultUserid,
						filekey, passphrase, version, newkey);
				context.updateProgress("PROGRESSCATEGORYOVERALL", 75L);

				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS, METHOD,
							"SVCDataSourceRegister.addSVC(" + ipAddress + ") returned return code " + returnCode);
				}

			} catch (eTPCException e) {
				logger.logp(Level.SEVERE, CLASS, METHOD, "Exception occurred adding svc datasource." +
						ipAddress, e);
				throw e;
			}

			// Check to see if we have a XIV datasource
		}else if (category.equalsIgnoreCase("XIV")) {

			XIVDataSourceRegister xivHandler = XIVDataSourceRegister.getInstance();
			context.updateProgress("PROGRESSCATEGORYOVERALL", 50L);

			try {
				// perform checks before add datasource
				// check connectable for target server
				assertConnectable(ipAddress, DEFAULT_LINUX_SSH_PORT);
				// check the userid and password can't be empty
				assertNotBlack("user id", ETPC_Constants.ETPC_EXCEPTION_USERNAME_IS_EMPTY, userid);
				assertNotBlack("password", ETPC_Constants.ETPC_EXCEPTION_PASSWORD_IS_EMPTY, password);
				returnCode =  xivHandler.addXIV(null, ipAddress, userid, password);
				context.updateProgress("PROGRESSCATEGORYOVERALL", 75L);

				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS, METHOD,
							"XIVDataSourceRegister.addXIV(" + ipAddress + ") returned return code " + returnCode);
				}
			} catch (eTPCException e) {
				logger.logp(Level.SEVERE, CLASS, METHOD,
						"Exception occurred adding xiv datasource." + ipAddress,
						e);
				throw e;
			}

			// Check to see if we have a ds8k datasource
		}else if(category.equalsIgnoreCase("ds8k")){

			DS8KDataSourceRegister ds8kHandler = DS8KDataSourceRegister.getInstance();
			context.updateProgress("PROGRESSCATEGORYOVERALL", 50L);

			try{
				// perform checks before add datasource
				// check connectable for target server
				assertConnectable(ipAddress, DEFAULT_LINUX_SSH_PORT);
				// check the userid and password can't be empty
				assertNotBlack("user id", ETPC_Constants.ETPC_EXCEPTION_USERNAME_IS_EMPTY, userid);
				assertNotBlack("password", ETPC_Constants.ETPC_EXCEPTION_PASSWORD_IS_EMPTY, password);
				returnCode = ds8kHandler.addDS8K(null, ipAddress, userid, password);
				context.updateProgress("PROGRESSCATEGORYOVERALL", 75L);

				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS, METHOD,
							"DS8KDataSourceRegister.addDS8K(" + ipAddress + ") returned return code " + returnCode);
				}

			}catch(eTPCException e){
				logger.logp(Level.SEVERE, CLASS, METHOD,
							"Exception occurred adding ds8k datasource." + ipAddress,
							e);
				throw e;
			}

		// Check to see if we have a FABRIC datasource
		} else if (category.equalsIgnoreCase("FABRIC")) {

			CIMFabricDataSourceRegister fabricHandler = CIMFabricDataSourceRegister.getInstance();
			context.updateProgress("PROGRESSCATEGORYOVERALL", 50L);

			try {
				// perform checks before add datasource
				// check connectable for target server
				assertValidPort(port);
				// assertValidPort must run first, because Integer.valueOf would otherwise throw an
				// unchecked NumberFormatException that the eTPCException handler below does not
				// catch.
				assertConnectable(ipAddress, Integer.valueOf(port).intValue());
				// check the namespace, userid, password can't be empty
				assertNotBlack("namespace", ETPC_Constants.ETPC_EXCEPTION_NAMESPACE_IS_EMPTY, namespace);
				assertNotBlack("user id", ETPC_Constants.ETPC_EXCEPTION_USERNAME_IS_EMPTY, userid);
				assertNotBlack("password", ETPC_Constants.ETPC_EXCEPTION_PASSWORD_IS_EMPTY, password);
				returnCode = fabricHandler.addFabricCIMOM(null, protocol, userid,
													password, namespace, ipAddress, port);
				context.updateProgress("PROGRESSCATEGORYOVERALL", 75L);

				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS, METHOD,
							"CIMFabricDataSourceRegister.addFabricCIMOM(" + ipAddress + ") returned return code " + returnCode);
				}
			} catch (eTPCException e) {
				logger.logp(Level.SEVERE, CLASS, METHOD, "Exception occurred adding fabric datasource." +
							ipAddress, e);
				throw e;
			}

		// Check to see if we have a STORAGE datasource
		} else if (category.equalsIgnoreCase("STORAGE")) {

			CIMStorageDataSourceRegister storageHandler = CIMStorageDataSourceRegister.getInstance();
			context.updateProgress("PROGRESSCATEGORYOVERALL", 50L);

			try {
				// perform checks before add datasource
				// check connectable for target server
				assertValidPort(port);
				// As for FABRIC, the port is validated before it is parsed so that a bad value
				// becomes eTPCException 4003 instead of an unchecked exception.
				assertConnectable(ipAddress, Integer.valueOf(port).intValue());
				// check the namespace, userid, password can't be empty
				assertNotBlack("namespace", ETPC_Constants.ETPC_EXCEPTION_NAMESPACE_IS_EMPTY, namespace);
				assertNotBlack("user id", ETPC_Constants.ETPC_EXCEPTION_USERNAME_IS_EMPTY, userid);
				assertNotBlack("password", ETPC_Constants.ETPC_EXCEPTION_PASSWORD_IS_EMPTY, password);
				returnCode = storageHandler.addStorageCIMOM(null, protocol, userid,
															password, namespace, ipAddress,
															port);
				context.updateProgress("PROGRESSCATEGORYOVERALL", 75L);

				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS, METHOD,
							"CIMStorageDataSourceRegister.addStorageCIMOM(" + ipAddress + ") returned return code " + returnCode);
				}
			} catch (eTPCException e) {
				logger.logp(Level.SEVERE, CLASS, METHOD, "Exception occurred adding fabric datasource." +
						ipAddress, e);
				throw e;
			}

		}else {
			String msg = "The category " + category +
						 " does not match the Storage Control " +
						 "supported categories.  No data sources will be added.";

			logger.logp(Level.SEVERE, CLASS, METHOD, msg);
			throw new eTPCException(msg, ETPC_Constants.TPC_SERVER_ERROR_ERRORCODE);
		}

		// Temporarily force INFO so this message is always logged
		logger.setLevel(Level.INFO);
		logger.logp(Level.INFO, CLASS, METHOD,
				"Return code " +
				"4" + " means success and " +
				"-1" + " means failure.  " +
				"The final Add Datasource Register " + "return code is " + returnCode);
		logger.setLevel(origLevel);

        return returnCode;
	}

	/**
	 * Assert the value is connectable. if connectable, will return normally, or will throw eTPCException.
	 *
	 * @param ip the ip address for the manageable server
	 * @param port the port to try to connect to.
	 *
	 * @throws eTPCException if not valid or not connectable
	 */
	public static void assertConnectable(String ip, int port) throws eTPCException{
		// The address is checked for blankness and manageability before any DNS lookup or socket
		// work is started.
		assertValidIp(ip);

		InetAddress remoteAddr = null;
		try {
			// A host name is accepted here as well and is resolved through DNS; a failed lookup is
			// reported with the same code 4002 as an address that is not manageable.
			remoteAddr = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			throw new eTPCException("the ip address is wrong,please check it!", ETPC_Constants.ETPC_EXCEPTION_IP_INVALID);
		}

		// The network-level test uses the given port, which is 22 for SVC, XIV and DS8K and the
		// caller's port for the CIM categories.
		boolean reachable = checkReachableIP(remoteAddr, port);

		if (!reachable) {
			throw new eTPCException("can't connect to " + ip + " via " + port, ETPC_Constants.ETPC_EXCEPTION_IP_UN_REACHABLE);
		}
	}

	/**
	 * check if the ip address is a manageable address or not. if not, will throw eTPCException.
	 *
	 * @param ip the ip address of the managed server
	 *
	 * @throws eTPCException if the ip address is blank or not manageable
	 */
	public static void assertValidIp(String ip) throws eTPCException {
		assertNotBlack("the ip address", ETPC_Constants.ETPC_EXCEPTION_IP_IS_EMPTY, ip);

		String realIp = IpAddrUtil.getManageableIPAddress(ip);

		if (realIp == null) {
			logger.logp(Level.SEVERE, CLASS, "assertValidIp",
					"the ip " + ip +"can be a valid ip address");
			throw new eTPCException("the ip address is wrong,please check it!", ETPC_Constants.ETPC_EXCEPTION_IP_INVALID);
		}
	}

	/**
	 * Assert the value is connectable. if connectable, will return normally, or will throw eTPCException.
	 *
	 * @param ip the ip address for the manageable server
	 *
	 * @throws eTPCException if not connectable
	 */
	public static void assertConnectable(String ip) throws eTPCException{
		assertConnectable(ip, DEFAULT_LINUX_SSH_PORT);
	}

	/**
	 * check if the port is a valid port address. if not, will throw eTPCException.
	 *
	 * @param port the port of the managed server
	 *
	 * @throws eTPCException if the port is blank or not a number
	 */
	public static void assertValidPort(String port) throws eTPCException {
		assertNotBlack("port", ETPC_Constants.ETPC_EXCEPTION_PORT_IS_EMPTY, port);

		try{
			// The number format and the range a socket address takes (0 to 65535) are checked
			// here; 0 passes and then fails the connection check.
			int portNumber = Integer.parseInt(port);
			if (portNumber < 0 || portNumber > 65535) {
				throw new NumberFormatException(port);
			}
		} catch(NumberFormatException e){
			throw new eTPCException("the port " + port +" is invalid!", ETPC_Constants.ETPC_EXCEPTION_PORT_INVALID);
		}
	}

	/**
	 * Check if the object is null
	 *
	 * @param objName the name of the object
	 * @param errorCode if the object is null, will return what code
	 * @param obj the object need to check
	 * @throws eTPCException if obj is null
	 */
	public static void assertNotNull(String objName, int errorCode, String obj)
		throws eTPCException {

		if (obj == null) {
			throw new eTPCException(objName + " can't be null!", errorCode);
		}
	}

	/**
	 * check if the object is null or is a blank String.
	 *
	 * @param objName the name of this object
	 * @param errorCode if this object is blank, will return what error code
	 * @param obj the object will be checked
	 * @throws eTPCException will be thrown if obj is null or blank
	 */
	public static void assertNotBlack(String objName, int errorCode, String obj)
		throws eTPCException {

		// The trim check rejects strings made only of whitespace, so "  " fails the same way as
		// null or "" and raises the caller's error code.
		if(obj == null || (obj.length() == 0) || (obj.trim().length() == 0)) {
			throw new eTPCException(objName + " must be not blank!", errorCode);
		}
	}

    /**
     * Check if the remote address can be reached by this machine
     *
     * @param remoteAddr the remote address
     * @param port the try to connect port to remote address.
     * @return whether the remote address can be reached by this machine
     */
    protected static boolean checkReachableIP(InetAddress remoteAddr, int port) {
    	String retIP = null;
    	boolean reachable = false;
 		NetworkInterface ni = null;

 		InetAddress localAddr;

    	try {
 			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();

 			// Interfaces are walked in the order NetworkInterface returns them, and the first
 			// local address that connects ends the search, so a multi-homed host may probe several
 			// addresses; each failed attempt costs up to the 5000 ms timeout.
 			OUTER: while (netInterfaces.hasMoreElements()) {
 				ni = netInterfaces.nextElement();

 				Enumeration<InetAddress> localAddrs = ni.getInetAddresses();
 				INNER: while (localAddrs.hasMoreElements()) {
 					localAddr = localAddrs.nextElement();

 					// Only local addresses of the same family as the target are tried, since
 					// binding an IPv4 local address and connecting to an IPv6 endpoint, or the
 					// reverse, cannot succeed.
 					if ((localAddr instanceof Inet4Address && remoteAddr instanceof Inet4Address)
 	 				  || (localAddr instanceof Inet6Address && remoteAddr instanceof Inet6Address)) {

 						// skip loop back, "any local" and link local addresses
 						if (localAddr.isLoopbackAddress()
 						 || localAddr.isAnyLocalAddress()
 						 || localAddr.isLinkLocalAddress())
 							continue INNER;

 						// The probe binds to this specific local address, so the result shows the
 						// target is reachable through this interface, not merely through the
 						// default route.
 						if (isReachable(localAddr, remoteAddr, port, 5000)) {
 							retIP = localAddr.getHostAddress();
 							reachable = true;
 							break OUTER;
 						}
 					}
 				}
 			}
 		} catch (SocketException e) {
 			// ignored; the result found so far is returned
 		}
 		// retIP is set only together with reachable, so this message is logged only on success;
 		// the address logged is the remote one, not retIP.
 		if (retIP != null) logger.finest("using retIp for ping remote address " + remoteAddr.getHostAddress());

 		// A SocketException while listing interfaces is swallowed and false is returned unless a
 		// reachable address was already found, so a listing failure reads the same as an
 		// unreachable target.
 		return reachable;
 	}

    /**
     * check if the remote address can connect from local address.
     *
     * @param localInetAddr the local address for check can be reached
     * @param remoteInetAddr the remote address need to be connected
     * @param port the port that local address will try to connect to remote address
     * @param timeout how much time the local address will try to connect to remote address
     * @return whether the remote address can be reached by local address
     */
    protected static boolean isReachable(InetAddress localInetAddr,
                                         InetAddress remoteInetAddr,
                                         int port,
                                         int timeout) {

        boolean isReachable = false;
        Socket socket = null;

        try {
            socket = new Socket();
            // Port 0 lets the system pick any free ephemeral local port; only the local address is
            // fixed.
            SocketAddress localSocketAddr = new InetSocketAddress(localInetAddr, 0);
            socket.bind(localSocketAddr);
            InetSocketAddress endpointSocketAddr = new InetSocketAddress(remoteInetAddr, port);
            // A TCP connect that completes within timeout milliseconds counts as reachable;
            // nothing is sent over the socket.
            socket.connect(endpointSocketAddr, timeout);
            isReachable = true;
           
        }
        catch(IOException e) {
        	// not reachable; not logged
        }
        finally {
            // The socket is closed on every path, including after a failed bind or connect, and a
            // failure to close does not change the result.
            if(socket != null) {
                try {
                    socket.close();
                }
                catch(IOException e) {
                }
            }
        }
        
        return isReachable;
    }
}
