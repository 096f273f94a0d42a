package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Copyright("\n" +
"\n" +
"Licensed Materials - Property of Acme Systems\n" +
"\n" +
"(C) Copyright Acme Systems 2012, 2013 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Acme Systems\n" +
"\n" +
"\n")
public class DataSource_Object
{
	/**
	 * Connection settings for one data source. Every field is optional and starts as null, except
	 * the managed device list, which starts empty.
	 */
	private String  managementIP      = null;
	private List<String> managedDeviceOID = new ArrayList<String>();
	private String  storageFarmOID    = null;
	private String  category          = null;
	private String  version           = null;
	private String   port              = null;
	private String  protocol          = null;
	private String  namespace         = null;
	private String  user              = null;
	private String  password          = null;
	/**
	 * The three SSH key fields can only be set through setters. The constructor leaves them null.
	 */
	private String  sshkeypath        = null;  // path name of private key store
	private String  passphrase        = null;  // passphrase to unlock private key
	private String  sshkeydata        = null;  // data of the keyfile
	
	public DataSource_Object()
	{
	}
	
	/**
	 * The managed device list is stored as the reference passed in, so later changes by the caller
	 * show through this object.
	 */
	public DataSource_Object(String managementIP, List<String> managedDeviceOID, String storageFarmOID, String category, String version, 
			String port, String protocol, String namespace, String user)
	{
		this.managementIP = managementIP;
		this.managedDeviceOID = managedDeviceOID;
		this.storageFarmOID = storageFarmOID;
		this.category = category;
		this.version = version;
		this.port = port;
		this.protocol = protocol;
		this.namespace = namespace;
		this.user = user;
	}

	public String getManagementIP(){return managementIP;}
	public List<String> getManagedDevicesOID(){return managedDeviceOID;}
	public String getStorageFarmOID(){return storageFarmOID;}
	public String getCategory(){return category;}
	public String getVersion(){return version;}
	public String getPort(){return port;}
	public String getProtocol(){return protocol;}
	public String getNamespace(){return namespace;}
	public String getUser(){return user;}
	public String getPassword(){return password;}
	public String getKeyPath(){return sshkeypath;}
	public String getPassPhrase(){return passphrase;}
	public String getKeyData() {return sshkeydata;}
	
	public void setManagementIP(String newManagementIP){managementIP = newManagementIP;}
	public void setManagedDevicesOID(List<String> newDeviceOID){managedDeviceOID = newDeviceOID;}
	public void setStorageFarmOID(String newFarmOID){storageFarmOID = newFarmOID;}
	public void setCategory(String newCategory){category = newCategory;};
	public void setVersion(String newVersion){version = newVersion;}
	public void setPort(String newPort){port = newPort;}
	public void setProtocol(String newProtocol){protocol = newProtocol;}
	public void setNamespace(String newNamespace){namespace = newNamespace;}
	public void setUser(String newUser){user = newUser;}
	public void setPassword(String newpassword){password = newpassword;}
	public void setKeyPath(String keypath) {sshkeypath = keypath;}
	public void setPassPhrase(String newpassphrase) {passphrase = newpassphrase;}
	public void setKeyData(String newkeydata) {sshkeydata = newkeydata;}
	
	 /** 
	   * This equals will establish if two objects represent the same data sources. 
	   * This is not an overall member by member comparison. Objects will be considered
	   * equal if they have the same management IP and, for storage and fabric data sources,
	   * the same port
	   * @param inObject the object to compare to 
	   * @return true if it equals false if not
	*/
	public boolean equals(Object inObject)
	{
		// Two objects match by management IP, compared ignoring case. For the "storage" and
		// "fabric" categories, the port must also match exactly.
		DataSource_Object ds = (DataSource_Object) inObject; 
		boolean result = false;
		
		// A null argument, or one without a management IP, never matches.
		if((ds != null) && (ds.getManagementIP() != null))
		{
			// Compare the management IPs
			if(ds.getManagementIP().equalsIgnoreCase(managementIP))
			{
				result = true;
			}
			else
			{
				result = false;
			}
			
			// For storage and fabric datasources, we need to compare port numbers as well.
			if(result)
			{
				// The port is compared when either object is a storage or fabric data source, so
				// the order of the two objects does not matter. Categories match ignoring case.
				if("storage".equalsIgnoreCase(ds.getCategory()) || "fabric".equalsIgnoreCase(ds.getCategory())
						|| "storage".equalsIgnoreCase(category) || "fabric".equalsIgnoreCase(category))
				{
					if(Objects.equals(ds.getPort(), port))
					{
						result = true;
					}
					else
					{
						result = false;
					}
				}
			}
			
			
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	 /** 
	   * This hashcode will use the management ip, in lower case, for computation, since equals
	   * compares the category and port only for some data sources
	   * @return the hash code
	*/
	public int hashCode()
	{
		return String.valueOf(managementIP).toLowerCase().hashCode();

	}
	
	/**
	 * Builds a multi-line summary. IP, category and user always appear. The other fields appear
	 * only when non-null. The password and key fields are never included.
	 */
	public String toString()
	{
		String returnString = null;
		String nextLine = " \n ";
		String ip = "Management IP Addresses: " + managementIP;
		String catValue = null;
		// A null category prints as an empty value rather than "null".
		if (category != null)
			catValue=category;
		else
			catValue="";
		String cat = "Category: " + catValue;
		String uid = "User ID: " + getUser();
			
		returnString = ip + nextLine + cat + nextLine + uid + nextLine;
		
		if (managedDeviceOID != null) {
			String mdOID = "Managed Device OIDs: " + managedDeviceOID;
			returnString += mdOID + nextLine;
		}
		
		if (storageFarmOID != null) {
			String sfOID = "Storage Farm OID: " + storageFarmOID;
			returnString += sfOID + nextLine;
		}
		
		if (port != null) {
			String port = "Port: " + this.port;
			returnString += port + nextLine;
		}
		
		if (protocol != null) {
			String proto = "Protocol: " + protocol;
			returnString += proto + nextLine;
		}
		
		if (namespace != null) {
			String ns = "Namespace: " + namespace;
			returnString += ns + nextLine;
		}
		
		return returnString;
	}
}
