/*
 * Holds the shared property keys, action names, return codes, error message texts and numeric
 * error codes used when adding, removing, probing and inventorying storage data sources, plus two
 * helpers that classify a category string. Property keys come in per-source groups (device server,
 * subsystem CIMOM, fabric CIMOM, database, DS8K NAPI, SVC NAPI), and most groups end with a
 * settings array listing a subset of that group's keys in a fixed order. Message strings and int
 * error codes are paired only by their names; nothing in the class links one to the other, so a
 * new error needs both constants added by hand. The two static methods compare a category
 * case-insensitively against the lowercase category constants and return false for null, which
 * lets a caller pick between CIMOM and NAPI handling.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright(
	"\n\nLicensed Materials - Property of Sample Vendor\n" +
	"\n" +
	"(C) Copyright Sample Vendor 2009, 2013 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Sample Vendor.\n" +
	"\n\n"
)
public class ETPC_Constants {
	/* Property keys for the TPC device server and database */
	public static final String TPC_IP 	   					= "TPC.DeviceServer.IP";
	public static final String TPC_PORT    					= "TPC.DeviceServer.Port";
	public static final String TPC_USER    					= "TPC.DeviceServer.User";
	public static final String TPC_PWD 	   					= "TPC.DeviceServer.Password";
	/**
	 * These database keys use the "TPC.Database." prefix and are separate from the "TPC.DB2." keys
	 * further down, so a value stored under one prefix is not found under the other.
	 */
	public static final String TPC_DB_PORT 					= "TPC.Database.Port";
	public static final String TPC_DB_NAME 					= "TPC.Database.SchemaName";

	/* Tool internal constants */
	public static final String DEVICE_NAME 					= "all";
	/**
	 * Storage type strings are uppercase while the category strings below are lowercase; because
	 * both helpers ignore case, "SVC", "XIV", "FABRIC" and "STORAGE" each pass a category check,
	 * but "DS8" does not equal "ds8k" and fails isNAPICategory.
	 */
	public static final String SVC_STORAGE_TYPE 			= "SVC";
	public static final String DS8K_STORAGE_TYPE 			= "DS8";
	public static final String XIV_STORAGE_TYPE 			= "XIV";
	public static final String FABRIC_SWITCH_STORAGE_TYPE 	= "FABRIC";
	public static final String CIMOM_STORAGE_TYPE 			= "STORAGE";
	/**
	 * These five lowercase values are the only inputs the two helper methods at the end of the
	 * class accept as categories; the first three are NAPI categories and the last two are CIMOM
	 * categories.
	 */
	public static final String DS8K_CATEGORY 				= "ds8k";
	public static final String SVC_CATEGORY 				= "svc";
	public static final String XIV_CATEGORY 				= "xiv";
	public static final String CIMOM_STORAGE_CATEGORY 		= "storage";
	public static final String CIMOM_FABRIC_CATEGORY 		= "fabric";
	/**
	 * Type names for CIMOM storage and fabric entries, "Subsystem" and "Switch", which differ from
	 * both the category and the storage type constants above.
	 */
	public static final String TPC_CIMOM_STORAGE_TYPE 		= "Subsystem";
	public static final String TPC_CIMOM_FABRIC_TYPE 		= "Switch";

	public static final String SS_CIMOM_ALIAS 				= "StorageSubsystem.CIMOM.Alias";
	public static final String SS_CIMOM_IP 					= "StorageSubsystem.CIMOM.IP";
	public static final String SS_PORT 						= "StorageSubsystem.CIMOM.Port";
	public static final String SS_USER 						= "StorageSubsystem.CIMOM.User";
	public static final String SS_PWD 						= "StorageSubsystem.CIMOM.Password";
	public static final String SS_PROTOCOL 					= "StorageSubsystem.CIMOM.Protocol";
	public static final String SS_NAMESPACE 				= "StorageSubsystem.CIMOM.Namespace";
	public static final String SS_DEVICE 					= "StorageSubsystem.Device.Name";
	public static final String SS_OUTPUT_FILE 				= "StorageSubsystem.OutputFile.Name";
	public static final String SS_DB_OUTPUT_FILE 			= "StorageSubsystem.DBLookup.OutputFile.Name";
	/**
	 * Lists alias, IP, port, protocol and namespace in that order; the user, password, device,
	 * output file and lookup output file keys of the same group are left out of the array.
	 */
	public static final String SS_SETTINGS [] = { SS_CIMOM_ALIAS, SS_CIMOM_IP, SS_PORT, SS_PROTOCOL, SS_NAMESPACE };

	public static final String FABRIC_CIMOM_ALIAS 			= "Fabric.CIMOM.Alias";
	public static final String FABRIC_CIMOM_IP 				= "Fabric.CIMOM.IP";
	public static final String FABRIC_PORT 					= "Fabric.CIMOM.Port";
	public static final String FABRIC_USER 					= "Fabric.CIMOM.User";
	public static final String FABRIC_PWD 					= "Fabric.CIMOM.Password";
	public static final String FABRIC_PROTOCOL 				= "Fabric.CIMOM.Protocol";
	public static final String FABRIC_NAMESPACE 			= "Fabric.CIMOM.Namespace";
	public static final String FABRIC_DEVICE 				= "Fabric.Device.Name";
	public static final String FABRIC_OUTPUT_FILE 			= "Fabric.OutputFile.Name";
	public static final String FABRIC_DB_OUTPUT_FILE 		= "Fabric.DBLookup.OutputFile.Name";
	/**
	 * Mirrors SS_SETTINGS key for key and in the same order, so code that walks one array by index
	 * lines up with the other.
	 */
	public static final String FABRIC_SETTINGS [] = { FABRIC_CIMOM_ALIAS, FABRIC_CIMOM_IP, FABRIC_PORT, FABRIC_PROTOCOL,
													  FABRIC_NAMESPACE };

	public static final String DATABASE_IP 					= "TPC.DB2.IP";
	public static final String DATABASE_PORT 				= "TPC.DB2.Port";
	public static final String DATABASE_NAME 				= "TPC.DB2.Database";
	public static final String DATABASE_USER 				= "TPC.DB2.User";
	public static final String DATABASE_PWD 				= "TPC.DB2.Password";
	/**
	 * Unlike the CIMOM arrays, this one includes the user and password keys and lists all five
	 * database keys.
	 */
	public static final String DATABASE_SETTINGS [] = { DATABASE_IP, DATABASE_PORT, DATABASE_NAME, DATABASE_USER,
														DATABASE_PWD};

	public static final String NAPI_DS8K_ALIAS 				= "NAPI.DS8k.Alias";
	public static final String NAPI_DS8K_IP 				= "NAPI.DS8k.IP";
	public static final String NAPI_DS8K_USER 				= "NAPI.DS8k.User";
	public static final String NAPI_DS8K_PWD 				= "NAPI.DS8k.Password";
	public static final String NAPI_DS8K_DEVICE 			= "NAPI.DS8k.DeviceName";
	public static final String NAPI_DS8K_OUTPUT_FILE 		= "NAPI.DS8k.OutputFile.Name";
	public static final String NAPI_DS8K_DB_OUTPUT_FILE 	= "NAPI.DS8k.DBLookup.OutputFile.Name";
	/**
	 * Holds alias, IP, user and password; the device name and both output file keys are not part
	 * of it.
	 */
	public static final String NAPI_DS8K_SETTINGS [] = { NAPI_DS8K_ALIAS, NAPI_DS8K_IP, NAPI_DS8K_USER, NAPI_DS8K_PWD };

	public static final String NAPI_SVC_ALIAS 				= "NAPI.SVC.Alias";
	public static final String NAPI_SVC_IP 					= "NAPI.SVC.IP";
	public static final String NAPI_SVC_VERSION 			= "NAPI.SVC.Version";
	public static final String NAPI_SVC_KEY 				= "NAPI.SVC.Key";
	public static final String NAPI_SVC_PASSPHRASE 			= "NAPI.SVC.Passphrase";
	public static final String NAPI_SVC_DEVICE 				= "NAPI.SVC.DeviceName";
	public static final String NAPI_SVC_OUTPUT_FILE 		= "NAPI.SVC.OutputFile.Name";
	public static final String NAPI_SVC_DB_OUTPUT_FILE 		= "NAPI.SVC.DBLookup.OutputFile.Name";
	/**
	 * Holds alias, IP, version and key but not the passphrase, so a passphrase is read only when
	 * something asks for NAPI_SVC_PASSPHRASE by name.
	 */
	public static final String NAPI_SVC_SETTINGS [] = { NAPI_SVC_ALIAS, NAPI_SVC_IP, NAPI_SVC_VERSION, NAPI_SVC_KEY };

	/* Action identifiers */
	public static final String ADD_SVC_DATA_SOURCE_ 	 	= "AddSVC_DataSource";
	/**
	 * Action names come in add/remove pairs for SVC, CIM storage, CIM fabric, DS8K and XIV, and
	 * the string values carry no trailing underscore even where the constant names do.
	 */
	public static final String REMOVE_SVC_DATA_SOURCE 		= "RemoveSVC_DataSource";
	public static final String ADD_CIM_SS_DATA_SOURCE_ 		= "Add_CIM_SS_DataSource";
	public static final String REMOVE_CIM_SS_DATA_SOURCE 	= "Remove_CIM_SS_DataSource";
	public static final String ADD_CIM_FABRIC_DATA_SOURCE_ 		= "Add_CIM_Fabric_DataSource";
	public static final String REMOVE_CIM_FABRIC_DATA_SOURCE 	= "Remove_CIM_Fabric_DataSource";
	public static final String ADD_DS8K_DATA_SOURCE_ 		= "Add_DS8K_DataSource";
	public static final String REMOVE_DS8K_DATA_SOURCE 		= "Remove_DS8K_DataSource";
	public static final String ADD_XIV_DATA_SOURCE_			= "Add_XIV_DataSource";
	public static final String REMOVE_XIV_DATA_SOURCE		= "Remove_XIV_DataSource";

	/* Action return codes */
	public static final int REMOVE_SUCCESSFUL					= 0;
	/**
	 * Remove results use a 0/1 scale here, separate from the 4/-1 scale below, so a caller has to
	 * know which scale a method returns before comparing.
	 */
	public static final int REMOVE_PARTIAL_FAILURE 				= 1;

	/**
	 * All three success codes share the value 4, so a returned 4 says only that the step
	 * succeeded, not whether it was an add, a remove or an inventory collection.
	 */
	public static final int ADD_DATA_SOURCE_SUCCEED				= 4;
	public static final int REMOVE_DATA_SOURCE_SUCCEED 			= 4;
	public static final int COLLECT_INV_SUCCEED					= 4;

	/**
	 * All three failure codes share -1, which makes them interchangeable in comparisons.
	 */
	public static final int ADD_DATA_SOURCE_FAILED				= -1;
	public static final int REMOVE_DATA_SOURCE_FAILED 			= -1;
	public static final int COLLECT_INV_FAILED					= -1;

	/* Error messages */
	public static final String AUTHFAILED	 					= "Authentication failed, please make sure the user identifier and password are correctly entered.";
	/**
	 * Several messages here have a matching *_ERRORCODE constant below with the same leading name,
	 * for example CONNFAILED with CONNFAILED_ERRORCODE = 1003.
	 */
	public static final String CONNFAILED 						= "The connection to the subsystem failed. Please make sure the cluster/subsystem is up and IP address and SSH key file are entered correctly.";
	public static final String INVALID_PRIVATE_KEY_FORMAT 		= "Invalid private key format.";
	public static final String INVALID_PRIVATE_KEY_LOCATION 	= "Invalid private key location.";
	public static final String MISSINGPASSPHRASE 			 	= "Passphrase is required. Please specify one.";
	public static final String PENDING_DELETION_NAPI		 	= "Subsystem is in delete pending state.";
	public static final String SSH_KEY_TRANSFER_FAILED			= "Unable to transfer the key(s) to the TPC server.";
	public static final String UNKNOWN_NAPI						= "The connection to the subsystem failed due to an unknown error. Please make sure the cluster/subsystem is up.";
	public static final String UNSUPPORTED_SSH_KEY_FORMAT		= "The specified private key file format is not supported. Please convert it to Open SSH (.pem) key file format if the key has a passphrase.";
	public static final String UNSUPPORTEDVER	 				= "Unsupported Secure Shell protocol was used.";
	public static final String WRONGPASSPHRASE 			 		= "Passphrase was incorrect.";
	public static final String ATTEMPT_TO_REMOVE_UNADDED_SVC = "Attempt to remove SVC data source that hasn't been added.";
	public static final String ATTEMPT_TO_REMOVE_UNADDED_DS8K = "Attempt to remove DS8K data source that hasn't been added.";
	public static final String ATTEMPT_TO_ADD_EXISTING_SVC = "Attempt to add SVC data source that has already been added.  To replace the datasource, please remove the datasource and then add it.";
	public static final String ATTEMPT_TO_ADD_EXISTING_DS8K = "Attempt to add DS8K data source that has already been added. To replace the datasource, please remove the datasource and then add it.";
	public static final String ATTEMPT_TO_REMOVE_UNADDED_XIV = "Attempt to remove XIV data source that hasn't been added.";
	public static final String ATTEMPT_TO_ADD_EXISTING_XIV = "Attempt to add XIV data source that has already been added. To replace the datasource, please remove the datasource and then add it.";
	/**
	 * XIV_NAPI and DS8K_NAPI hold identical text; only their codes, 1017 and 1018, tell the two
	 * cases apart.
	 */
	public static final String XIV_NAPI = "The connection to the subsystem failed. Please make sure the user identifier, password and IP address are correctly entered.";
	public static final String DS8K_NAPI = "The connection to the subsystem failed. Please make sure the user identifier, password and IP address are correctly entered.";
	public static final String AUTH_UNSUPPORTED_ERRORMSG = "Authentication method is unsupported";
	public static final String SVC_SSHKEY_GENERATION_ERRORMSG = "There's an exception occur when processing with the SSH key pairs, please try again.";
	public static final String INV_FARM_FAILED_ERRORMSG 			= "Inventory collection of the farm failed";
	public static final String NAPI_NOT_MANAGING_STORAGE_ERRORMSG 	= "No storage subsystems found that are managed by the NAPI provider. Ensure that the configuration of the NAPI provider is correct, then try the action again.";
	public static final String CIMCLIENT_ERROR = "The CIMOM connection failed due to CIM error";
	public static final String INVALID_NAMESPACE = "The interop Namespace is not correct. Please correct this parameter";
	public static final String LOGIN_FAILED = "There was an authentication error when connecting to the device.  Correct the user ID and password and try again.";
	public static final String PENDING_DELETION_CIM = "There is a pending delete in process for this CIMOM.";
	public static final String REFUSED = "CIMOM refused the connection. Ensure that the protocol, CIMOM IP address, and port are entered correctly. Also verify that the CIMOM is started with the correct IP address and port binded, and verify that the firewall is correctly configured.";
	public static final String TIMEOUT = "A timeout occured while processing the request. Please retry request.";
 	public static final String UNKNOWN_CIM									= "An unknown error has occured. Please review all values entered.";
 	public static final String UNKNOWN_ISSUE								= "An unknown error has occured. Please contact system administrator to fix the errors.";

	public static final String CIMOM_STORAGE_NOT_FOUND 						= "no CIMOM storage data source found in the eTPC server. Please verify the ip address, protocol, and port are valid.";
	public static final String CIMOM_FABRIC_NOT_FOUND 						= "no CIMOM fabric data source found in the eTPC server. Please verify the ip address, protocol, and port are valid.";
	public static final String ATTEMPT_TO_ADD_EXISTING_CIMOM_STORAGE 		= "Attempt to add CIMOM storage data source that has already been added.  To replace the datasource, please remove the datasource and then add it.";
	public static final String ATTEMPT_TO_ADD_EXISTING_CIMOM_FABRIC 		= "Attempt to add CIMOM fabric data source that has already been added. To replace the datasource, please remove the datasource and then add it.";
	public static final String UNMANAGEABLE_IP_ADDRESS_ERROR_MESSAGE 		= "The IP address entered may be incorrect.  Please ensure the correct IP address is entered.";
	public static final String CIMOM_NOT_MANAGING_DEVICES_MESSAGE 			= "No storage subsystem or switch devices found that are managed by the CIMOM provider. Ensure that the configuration of the CIMOM provider is correct, then try the action again.";

	public static final String TPC_SERVER_ERROR_MESSAGE 					= "The TPC server has an internal error";
	public static final String TPC_REMOTE_ERROR_MESSAGE 					= "The TPC server has a remote communication error";
	/**
	 * This code is a String, unlike the int codes below, so it falls outside their numeric ranges
	 * and must be compared as text.
	 */
	public static final String TPC_DATASOURCE_CONNECTION_FAILURE_ERROR_CODE = "HWN021537E";

	public static final String SC_PROBE_FAILED 								= "probing failed";
	public static final String SC_PROBE_PARTIAL_FAILED 						= "Probing partially failed.Please ensure the switch or storage is in usable state, and retry.";
	public static final String SC_PROBE_FAILED_INVALID_PARAMTER 			= "Storage Control probe failed due to invalid parameter. Ensure that the data source category is entered correctly. Please remove the data source and retry.";
	public static final String SC_PROBE_FAILED_MISSING_PARAMETERS 			= "probing failed";
	public static final String SC_PROBE_FAILED_TIME_OUT 					= "Storage Control probe exceeds the timeout limit. Ensure that the network communication works fine.  Please remove the data source and retry.";


	public static final String REMOVE_FAILED_UNSUPPORTED_CATEGORY_MESSAGE 	= "The data source could not be removed because the category did not match any of the supported categories.";

	/* Error codes */
	public static final int ATTEMPT_TO_REMOVE_UNADDED_SVC_ERRORCODE			= 1000;
	/**
	 * Codes from 1000 to 1023 cover SVC, DS8K and XIV NAPI problems, including the SSH key and
	 * passphrase cases; each value in the block is distinct.
	 */
	public static final int ATTEMPT_TO_REMOVE_UNADDED_DS8K_ERRORCODE		= 1001;
	public static final int AUTHFAILED_ERRORCODE	 						= 1002;
	public static final int CONNFAILED_ERRORCODE							= 1003;
	public static final int INVALID_PRIVATE_KEY_FORMAT_ERRORCODE			= 1004;
	public static final int INVALID_PRIVATE_KEY_LOCATION_ERRORCODE			= 1005;
	public static final int MISSINGPASSPHRASE_ERRORCODE						= 1006;
	public static final int PENDING_DELETION_NAPI_ERRORCODE					= 1007;
	public static final int SSH_KEY_TRANSFER_FAILED_ERRORCODE				= 1008;
	public static final int UNKNOWN_NAPI_ERRORCODE							= 1009;
	public static final int UNSUPPORTED_SSH_KEY_FORMAT_ERRORCODE			= 1010;
	public static final int UNSUPPORTEDVER_ERRORCODE						= 1011;
	public static final int WRONGPASSPHRASE_ERRORCODE						= 1012;
	public static final int ATTEMPT_TO_ADD_EXISTING_SVC_ERRORCODE			= 1013;
	public static final int ATTEMPT_TO_ADD_EXISTING_DS8K_ERRORCODE			= 1014;
	public static final int ATTEMPT_TO_REMOVE_UNADDED_XIV_ERRORCODE			= 1015;
	public static final int ATTEMPT_TO_ADD_EXISTING_XIV_ERRORCODE			= 1016;
	public static final int XIV_NAPI_ERRORCODE								= 1017;
	public static final int DS8K_NAPI_ERRORCODE								= 1018;
	public static final int AUTH_UNSUPPORTED_ERRORCODE						= 1019;
	public static final int SVC_SSHKEY_GENERATION_ERRORCODE					= 1020;
	public static final int REMOVE_FAILED_UNSUPPORTED_CATEGORY_ERRORCODE 	= 1021;
	public static final int NAPI_NOT_MANAGING_STORAGE_ERRORCODE 			= 1022;
	public static final int SSH_KEY_UNREADABLE 								= 1023;


	/**
	 * Codes from 2000 to 2013 cover CIMOM data sources and probing, including connection refusal,
	 * timeout and namespace errors.
	 */
	public static final int CIMOM_STORAGE_NOT_FOUND_ERRORCODE				= 2000;
	public static final int CIMOM_FABRIC_NOT_FOUND_ERRORCODE				= 2001;
	public static final int CIMCLIENT_ERROR_ERRORCODE   					= 2002;
	public static final int INVALID_NAMESPACE_ERRORCODE   					= 2003;
	public static final int LOGIN_FAILED_ERRORCODE   						= 2004;
	public static final int PENDING_DELETION_CIM_ERRORCODE  				= 2005;
	public static final int REFUSED_ERRORCODE								= 2006;
	public static final int TIMEOUT_ERRORCODE								= 2007;
	public static final int UNKNOWN_CIM_ERRORCODE 							= 2008;
	public static final int UNKNOWN_ISSUE_ERRORCODE 						= 2009;
	public static final int ATTEMPT_TO_ADD_EXISTING_CIMOM_STORAGE_ERRORCODE = 2010;
	public static final int ATTEMPT_TO_ADD_EXISTING_CIMOM_FABRIC_ERRORCODE 	= 2011;
	public static final int CIMOM_NOT_MANAGING_DEVICES 						= 2012;
	public static final int SC_PROBE_PARTIAL_FAILED_ERRORCODE 				= 2013;

	/**
	 * Codes from 4000 onward cover server errors and checks on entered values; 4002 through 4010
	 * are named for an invalid or empty IP, port, user name, password, namespace or key file.
	 */
	public static final int TPC_SERVER_ERROR_ERRORCODE   					= 4000;
	public static final int TPC_REMOTE_ERROR_ERRORCODE   					= 4001;
	public static final int ETPC_EXCEPTION_IP_INVALID						= 4002;
	public static final int ETPC_EXCEPTION_PORT_INVALID						= 4003;
	public static final int ETPC_EXCEPTION_USERNAME_IS_EMPTY				= 4004;
	public static final int ETPC_EXCEPTION_PASSWORD_IS_EMPTY				= 4005;
	public static final int ETPC_EXCEPTION_NAMESPACE_IS_EMPTY				= 4006;
	public static final int ETPC_EXCEPTION_IP_UN_REACHABLE					= 4007;
	public static final int ETPC_EXCEPTION_IP_IS_EMPTY						= 4008;
	public static final int ETPC_EXCEPTION_PORT_IS_EMPTY					= 4009;
	public static final int ETPC_EXCEPTION_KEYFILE_IS_EMPTY					= 4010;

	public static final String TPC_HOME_NOT_SET 							= "The property TPC_HOME was not set in IBM Director, please check the eTPC server installation.";
	public static final String INSTALLV_NOT_FOUND 							= "The properties file InstallVariable.properties was not found. Please check the eTPC server configuration.";
	public static final String ISD_ENV_NOT_SET_ERRORMSG = "The Director environment property is not set, please check the Director Server integraty.";
	public static final String SC_ADD_SNMP_AGENT_FAILED_ERRORMSG = "Storage Control could not add SNMP agent for switch.  Please check the logs for details.";

	/**
	 * The 3000 block mixes environment and configuration errors with the SSH key encryption and
	 * passphrase checks defined just after it.
	 */
	public static final int TPC_HOME_NOT_SET_ERRORCODE						= 3000;
	public static final int INSTALLV_NOT_FOUND_ERRORCODE					= 3001;
	public static final int ISD_ENV_NOT_SET_ERRORCODE			= 3002;
	public static final int SC_ADD_SNMP_AGENT_FAILED_ERRORCODE 				= 3003;
	public static final int UNSUPPORTED_SSH_KEY_ENCRYPTION_ERRORCODE 		= 3004;
	public static final int UNNECESSARY_PASSPHARSE_ERRORCODE 				= 3005;
	/**
	 * The message names DES-EDE3-CBC as the only accepted encryption for key files, matching
	 * UNSUPPORTED_SSH_KEY_ENCRYPTION_ERRORCODE = 3004.
	 */
	public static final String UNSUPPORTED_SSH_KEY_ENCRYPTION_MESSAGE 	    = "Unsupported ssh key file's encryption method. Only DES-EDE3-CBC encryption available.";
	public static final String UNNECESSARY_PASSPHARSE_MESSAGE 				= "Unnecessary Passphrase for a non-encrpyted key file. Please remove the passphrase and try again.";

	/**
	 * Codes 5000 to 5005 cover an unmanageable IP address and the probe failures whose messages
	 * appear above.
	 */
	public static final int UNMANAGEABLE_IP_ADDRESS_ERROR_CODE				= 5000;
	public static final int SC_DEACTIVATED_ERROR_CODE 						= 5001;
	public static final int SC_PROBE_FAILED_ERROR_CODE 						= 5002;
	public static final int SC_PROBE_FAILED_INVALID_PARAMTER_ERROR_CODE 	= 5003;
	public static final int SC_PROBE_FAILED_MISSING_PARAMETERS_ERROR_CODE 	= 5004;
	public static final int SC_PROBE_FAILED_TIME_OUT_ERROR_CODE				= 5005;


	/** probe timeout suggestion codes **/
	public static final int  TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_1			= 6001;
	/**
	 * The suggestion codes 6001 through 6004 share values with the inventory codes further down
	 * (6002, 6003 and 6004 appear in both), so a bare int in that range does not say which group
	 * it came from.
	 */
	public static final int  TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_2			= 6002;
	public static final int  TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_3			= 6003;
	public static final int  TPC_PROBE_TIMEOUT_ERROR_SUGGESTION_4			= 6004;

	/**
	 * Stands alone in the 7000 range.
	 */
	public static final int  TPC_PROBE_NEED_ISD_RESTART						= 7001;

	/**
	 * The prefix ends with the double slash, so a host name appended to it directly forms the
	 * start of a JDBC URL.
	 */
	public static final String JDBC_DB2_URL_PREFIX 						= "jdbc:db2://";
	public static final String TPC_SCHEMA_NAME							= "TPCDB";


	/**
	 * Version tokens such as "svc5" are distinct from the plain version values and the "SVC n"
	 * database values that follow.
	 */
	public static final String SVC_VERSION_4 							= "svc4";
	public static final String SVC_VERSION_5 							= "svc5";
	public static final String SVC_VERSION_6 							= "svc6";
	public static final String SVC_VERSION_V7000 						= "v7000";

	/**
	 * Each *_VALUE string pairs with the version token of the same name above, for example
	 * SVC_VERSION_6 "svc6" with "6".
	 */
	public static final String SVC_VERSION_4_VALUE 	= "4";
	public static final String SVC_VERSION_5_VALUE 	= "5";
	public static final String SVC_VERSION_6_VALUE 	= "6";
	public static final String SVC_VERSION_V7000_VALUE 	= "5";

    /**
     * Each *_DBVALUE pairs with the token of the same name, for example SVC_VERSION_4 with "SVC
     * 4"; two tokens share "SVC 6", so looking a token up from its database value is not one to
     * one.
     */
    public static final String SVC_VERSION_4_DBVALUE 	= "SVC 4";
    public static final String SVC_VERSION_5_DBVALUE 	= "SVC 5";
    public static final String SVC_VERSION_6_DBVALUE 	= "SVC 6";
    public static final String SVC_VERSION_V7000_DBVALUE 	= "SVC 6";

    public static final String INV_ME_FAILED_ERRORMSG 		= "Farm is not a manageable endpoint.";
    public static final String INV_NO_FARM_ERRORMSG 		= "A storage ensemble farm resource could not be found.";
    public static final String INV_NO_SC_FARM_ERRORMSG 		= "A Storage Control Farm could not be found.";
    public static final String INV_FARM_LOCALIP_NOT_RESOLVED_ERRORMSG = "The server can't resolve the local IP address.";


    /**
     * Inventory codes use 6000 and 6002 through 6005; 6001 is left to the probe timeout
     * suggestions.
     */
    public static final int INV_ME_ERROR_CODE            	= 6000;
    public static final int INV_SCFARM_NOT_FOUND_ERROR_CODE = 6002;
    public static final int INV_RESOURCE_NOT_FOUND_ERROR_CODE = 6003;
    public static final int INV_FARM_RCS_ERROR_CODE = 6004;
    public static final int INV_FARM_LOCALIP_NOT_RESOLVED_CODE = 6005;

    /**
     * Prefix string "0x", kept here so every user of it shares one constant.
     */
    public static final String DIRECTOR_HEX_HEADING = "0x";


	/**
	 * Returns true only for "storage" or "fabric" in any letter case; null, an empty string or any
	 * other value gives false. Example: "Fabric" gives true, "Switch" gives false.
	 */
	public static boolean isCIMOMCategory(String category){
		// The null test comes first so the && stops before equalsIgnoreCase is called on a null
		// reference.
		if ((category != null) && ((category.equalsIgnoreCase(ETPC_Constants.CIMOM_STORAGE_CATEGORY))
			|| (category.equalsIgnoreCase(ETPC_Constants.CIMOM_FABRIC_CATEGORY)))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns true only for "ds8k", "svc" or "xiv" in any letter case, and false for null. No
	 * string passes both this and isCIMOMCategory, since the two sets of categories share no
	 * value; "DS8" gives false here because it is not the full "ds8k".
	 */
	public static boolean isNAPICategory(String category){
		if ((category != null) && ((category.equalsIgnoreCase(ETPC_Constants.DS8K_CATEGORY))
			|| (category.equalsIgnoreCase(ETPC_Constants.SVC_CATEGORY))
			|| (category.equalsIgnoreCase(ETPC_Constants.XIV_CATEGORY)))){
			return true;
		}else{
			return false;
		}
	}
}
