/*
 * Looks up resource records through the resource caching service and reads connection details and
 * numeric object IDs from them. Most queries build one ResourceFilter with the expression
 * "<property> contains '<value>'", wrap it in a ResourceListCriteria and call getResources.
 * getResourceByPropertySubValue does this generically, and the OID helpers take the OID property
 * of its first match. Credentials come from the CTS service: getCredential maps an RSAP's
 * AccessInfo to identities, which the username and password getters scan for a PasswordCredential.
 * Every member is static, and services are fetched from the DataSourceActivator singleton on each
 * call rather than held in fields.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

@Copyright(
        "\n\n" +
        "Licensed Materials - Property of IBM\n\n" +
        "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.\n\n\n"
    )
public class ResourceDBUtils {
    /**
     * Every method logs through this one logger, passing CLASSNAME and its own method name to logp
     * so records carry the source class and method.
     */
    private static final Logger logger = Logger.getLogger("com.ibm.director.storage.virtualization");
    private static final String CLASSNAME = ResourceDBUtils.class.getName();

    //resource instance type
    private static final String RESOURCE_TYPE_SWITCH = "Switch";
    private static final String RESOURCE_TYPE_STORAGESUBSYSTEM = "StorageSubsystem";
    private static final String RESOURCE_TYPE_RSAP = "RemoteServiceAccessPoint";
    public static final String RESOURCE_TYPE_FARM = "Farm";

    //RI Property names
    private static final String PROP_NAME_ACCESS_INFO = "AccessInfo";
    /**
     * Read by every OID helper and parsed with Long.parseLong, so the value must be a decimal
     * string or a NumberFormatException is logged and rethrown.
     */
    private static final String PROP_NAME_OID = "OID";

    private static final String PROP_NAME_ACCESS_CLASS = "AccessClass";
    private static final String PROP_NAME_SERIALNUMBER = "SerialNumber";
    private static final String PROP_NAME_PORT = "Port";
    private static final String RELATIONSHIP_TYPE_ACCESSEDVIA = "accessedVia";

    /**
     * getTPCDBRSAPs searches RSAP AccessClass values for this text, and the match is by substring,
     * not equality.
     */
    private static final String PROP_VALUE_TPC_DB_ACCESSCLASS = "com.ibm.director.services.endpoint.tpc.tpcdbsap";
    
     private static final String PROP_NAME_WWN = "WWN";
     private static final String PROP_NAME_RI_NAME = "Name";
    
     private static final String PROP_NAME_SOURCE_TOKENS = "SourceTokens";


    //Grey box rsap access class
    private static final String PROP_VALUE_TPC_ACCESSCLASS = "com.ibm.director.services.endpoint.tpc.tpcsap";
    private static final String PROP_NAME_IPADDRESS = "IPAddress";

    //Storage Ensemble RI farmtype Property key and value
    public static final String PROPERTIES_RESOURCE_FARMTYPE = "FarmType";
    public static final String PROPERTIES_RESOURCE_VALUE_STORAGEENSEMBLE = "StorageEnsemble";


    /**
     * getTpcDatabbaseName returns this name when no farm is found, when TPCDBNAME is missing, null
     * or empty, or when any exception occurs.
     */
    private static final String TPC_SCHEMA_NAME = "TPCDB";

    /**
     * Returns every RemoteServiceAccessPoint whose AccessClass contains the TPC DB access class,
     * as the array getResources returns it. Failures are logged at SEVERE and rethrown unchanged.
     * ResourceCachingException is caught first so that it gets its own log text.
     */
    public static ResourceInstance[] getTPCDBRSAPs()
                    throws ResourceCachingException, Exception
    {
            final String METHOD_NAME = "getTPCDBRSAPs";
            ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();

            //build a resource filter, get TPC rsaps
            ResourceFilter resultsFilter = new ResourceFilter(RESOURCE_TYPE_RSAP, null, PROP_NAME_ACCESS_CLASS + " contains '" + PROP_VALUE_TPC_DB_ACCESSCLASS + "'");

            //use the resource filter above to build a Resource fliter criterial, to be used in the resource caching service to get the filter RIs
            ResourceListCriteria crit = new ResourceListCriteria();
            crit.setResourceFilters(new ResourceFilter[] {resultsFilter});

            try {
                ResourceInstance[] resultsRIArray = rcs.getResources(crit);
                // The count is logged at WARNING, so it appears even when INFO is switched off. A
                // null array from getResources would throw here and be handled by the generic
                // catch.
                logger.logp(java.util.logging.Level.WARNING, CLASSNAME, METHOD_NAME, "resultsRIArray size: " + resultsRIArray.length);
                return resultsRIArray;
            }catch(ResourceCachingException rce) {
                logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Resource Caching Exception happened trying to get TPC rsaps.  Reason: ", rce);
                throw rce;
            }catch(Exception e) {
                logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Exception happened trying to get TPC rsaps.  Reason: ", e);
                throw e;
            }
    }

    /**
     * Same flow as getTPCDBRSAPs, but the filter uses PROP_VALUE_TPC_ACCESSCLASS. The two filters
     * are independent substring tests.
     */
    public static ResourceInstance[] getTPCRSAPs()
                    throws ResourceCachingException, Exception
    {
            final String METHOD_NAME = "getTPCRSAPs";
            ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();

            //build a resource filter, get TPC rsaps
            ResourceFilter resultsFilter = new ResourceFilter(RESOURCE_TYPE_RSAP, null, PROP_NAME_ACCESS_CLASS + " contains '" + PROP_VALUE_TPC_ACCESSCLASS + "'");

            //use the resource filter above to build a Resource fliter criterial, to be used in the resource caching service to get the filter RIs
            ResourceListCriteria crit = new ResourceListCriteria();
            crit.setResourceFilters(new ResourceFilter[] {resultsFilter});

            try {
                ResourceInstance[] resultsRIArray = rcs.getResources(crit);
                logger.logp(java.util.logging.Level.WARNING, CLASSNAME, METHOD_NAME, "resultsRIArray size: " + resultsRIArray.length);
                return resultsRIArray;
            }catch(ResourceCachingException rce) {
                logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Resource Caching Exception happened trying to get TPC rsaps.  Reason: ", rce);
                throw rce;
            }catch(Exception e) {
                logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Exception happened trying to get TPC rsaps.  Reason: ", e);
                throw e;
            }
    }



    /**
     *
     * Get the credential from the ICTS service.
     * @param accessInfo Private method to obtain the user/pwd info from ICTS
     * @return List of the mapped target user identities
     */

    private static List<IIdentity> getCredential(String accessInfo)
    {
        // Asks CTS for the mappings of the given AccessInfo and collects each mapping's target
        // user identity. The first and third arguments are fixed, so only accessInfo varies
        // between RSAPs.
        final String methodName = "getCredential";//$NON-NLS-1$

        ICTS cts = DataSourceActivator.getInstance().getCTSService();
        List<IIdentity> result = new ArrayList<IIdentity>();

        try
        {
            List<IMapping> mappings =cts.getMapping("any_authenticated_user", accessInfo, "DEFAULT");
            for(IMapping mapping : mappings)
            {
                result.add(mapping.getTargetUserIdentity());
            }
        }
        catch(CTSException e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, "getCredential", "CTS Exception", e);
        }
        return result;
    }

    /**
     * Returns the principal of the first identity whose credential is a PasswordCredential. It
     * returns null when there are no identities or none of them carries a password credential.
     * AccessInfo is read with getDisplayValue. If getProperty returns null, the dereference
     * throws, and that exception is logged and rethrown.
     */
    public static String getRSAPUsername(ResourceInstance rsap)
        throws Exception
    {
        final String METHOD_NAME = "getRSAPUsername";

        try {
            String accessInfo = rsap.getProperty(PROP_NAME_ACCESS_INFO).getDisplayValue();

            //get username and password using ICTS service
            List<IIdentity> identityList = getCredential(accessInfo);
            if (identityList == null || identityList.size() == 0)
                return null;

            for (IIdentity identity : identityList) {
                ICredential cred = identity.getCredential();
                if (cred instanceof PasswordCredential)
                    return identity.getUserPrincipal();
            }

        }
        catch (Exception e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to get the Rsap username.  Reason: ", e);
            throw e;
        }

        return null;
    }

    /**
     * Runs the same identity scan as getRSAPUsername but returns the first PasswordCredential's
     * password as a String. It returns null when there is no identity, no password credential, or
     * a null or zero-length password.
     */
    public static String getRSAPPassword(ResourceInstance rsap)
        throws Exception
   {
        final String METHOD_NAME = "getRSAPPassword";

        char[] password = null;
        try {
            String accessInfo = rsap.getProperty(PROP_NAME_ACCESS_INFO).getDisplayValue();

            //get username and password using ICTS service
            List<IIdentity> identityList = getCredential(accessInfo);
            if (identityList == null || identityList.size() == 0)
                return null;

            for (IIdentity identity : identityList) {
                ICredential cred = identity.getCredential();

                if (cred instanceof PasswordCredential) {
                    PasswordCredential passwordCred = (PasswordCredential) cred;
                    password = passwordCred.getPassword();
                    // Stopping at the first password credential returns the password of the same
                    // identity whose principal getRSAPUsername returns.
                    break;
                }
            }

            // Example: a char array of length 0 gives null, not an empty String, so callers need
            // only a null check.
            if ((password == null) || (password.length == 0))
                return null;
            else
                return new String(password);


        }
        catch (Exception e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to get the Rsap password.  Reason: ", e);
            throw e;
        }

    }


    /**
     * Returns the Port property's raw getValue string without converting it to a number. A missing
     * property ends in a logged and rethrown exception.
     */
    public static String getRSAPPort(ResourceInstance rsap)
        throws Exception
   {
       final String METHOD_NAME = "getRSAPPort";

       String port = null;
       try {
           port = rsap.getProperty(PROP_NAME_PORT).getValue();
       }
       catch (Exception e) {
           logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to get the Rsap port.  Reason: ", e);
           throw e;
       }

       return port;
   }

   /**
    * Reads AccessInfo with getValue, whereas the credential getters pass the getDisplayValue of
    * the same property to CTS.
    */
   public static String getRSAPURL(ResourceInstance rsap) throws Exception {
       final String METHOD_NAME = "getRSAPURL";

       String url = null;
       try {
           url = rsap.getProperty(PROP_NAME_ACCESS_INFO).getValue();
       }
       catch (Exception e) {
           logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to get the RSAP url.  Reason: ", e);
           throw e;
       }
        return url;
   }

   /**
    * Finds Switch resources whose SerialNumber contains sn and parses the first match's OID.
    * Because matching is by substring, a short sn can match several switches, and the first in
    * array order wins. The not-found exception is also caught below, logged again and rethrown.
    */
   public static Long getSwitchOIDBySN(String sn)  throws Exception {
       String sourceMethod = "getSwitchOIDBySN";
        try {
            // getResourceByPropertySubValue returns null instead of throwing when the cache fails,
            // and the null check below turns that into the not-found exception.
            ResourceInstance[] switches = getResourceByPropertySubValue(sn, RESOURCE_TYPE_SWITCH, PROP_NAME_SERIALNUMBER);

            if (switches == null || switches.length <= 0) {
                logger.logp(java.util.logging.Level.SEVERE , CLASSNAME, sourceMethod, "No switches available in Director DB with serial number " + sn);
                throw new Exception("No switches available in Director DB with serial number " + sn);
            }
            return Long.parseLong(switches[0].getProperty(PROP_NAME_OID).getValue());
        }catch (Exception e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, sourceMethod, "Unable to obtain switches OID with serial number " + sn + " due to exception:", e);
            throw e;
        }
   }

   /**
    * A funtion to obtain resource instance based on a value of specified property of certain resource type
    * @param subValue
    * @param resourceType
    * @param propertyType
    * @return ResourceInstance Array
    */
   public static ResourceInstance[] getResourceByPropertySubValue(String subValue, String resourceType, String propertyType) {
        // Filters resources of resourceType by "<propertyType> contains '<subValue>'" and returns
        // the array from getResources. Example: ("ABC", "Switch", "SerialNumber") gives Switch
        // resources matching "SerialNumber contains 'ABC'". Any exception is logged at SEVERE and
        // null is returned instead.
        final String METHOD_NAME = "getResourceByPropertySubValue";

       ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
       String message = new StringBuilder().append("subValue: ").append(subValue).append("\n").append("resourceType: ").append(resourceType).append("\n").append("propertyType: ").append(propertyType).toString();
       if (logger.isLoggable(java.util.logging.Level.INFO))
           logger.logp(java.util.logging.Level.INFO, CLASSNAME, METHOD_NAME, message);



       //build a resource filter, get resources of resourceType whose propertyType property value contains subValue
       try {
           ResourceFilter resultsFilter = new ResourceFilter(resourceType, null,
               propertyType + " contains '" +   subValue + "'");

           //use the resource filter above to build a Resource fliter criterial, to be used in the resource caching service to get the filter RIs
           ResourceListCriteria crit = new ResourceListCriteria();
           crit.setResourceFilters(new ResourceFilter[] {resultsFilter});

           ResourceInstance[] resultsRIArray = rcs.getResources(crit);
           message = "resultsRIArray size: " + resultsRIArray.length;
           if (logger.isLoggable(java.util.logging.Level.INFO))
               logger.logp(java.util.logging.Level.INFO, CLASSNAME, METHOD_NAME, message);
           return resultsRIArray;


       }catch(Exception e) {
               logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, " Failed to return resources matching the subvalue passed in.  Exception: ", e);
               // Null, not an empty array, signals failure, and each OID helper here treats null
               // the same as no match.
               return null;
       }
   }

   /**
    * Follows accessedVia relationships from the RSAP to Farm resources and parses the first farm's
    * OID. getRelatedRIs returns null both when nothing is related and on a caching error, so both
    * end as the "No farms" exception, which is logged and rethrown.
    */
   public static Long getFarmOIDByRSAP(ResourceInstance rsap) throws Exception {
       String sourceMethod = "getFarmOIDByRSAP";
       ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();

        try {
            List<ResourceInstance> farm = getRelatedRIs(rcs, rsap, RELATIONSHIP_TYPE_ACCESSEDVIA, RESOURCE_TYPE_FARM);

            if (farm == null || farm.size() <= 0) {
                String message = "No farms available in Director DB that are accessed via this rsap " + rsap.getResourceName();
                logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, sourceMethod, message);
                throw new Exception(message);
            }
            return Long.parseLong(farm.get(0).getProperty(PROP_NAME_OID).getValue());
        }catch (Exception e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, sourceMethod, "Unable to obtain farm OID with rsap due to exception:", e);
            throw e;
        }
   }

   /**
    *
    * @return related ris using ResourceCachingService
    */
   public static List<ResourceInstance> getRelatedRIs(ResourceCachingService rcs, ResourceInstance sourceRI, String relationship, String returnType) {
       // Asks the cache for resources of returnType linked to sourceRI by the relationship. It
       // returns a fixed-size Arrays.asList view of the array, or null when the array is null or
       // empty or any exception is caught. It never returns an empty list, so callers test for
       // null.
       final String methodName = "getRelatedRIs";

       try {
         ResourceInstance[] returnRIs = rcs.getRelatedResources(sourceRI.getResourceReference(),
                                       relationship, returnType);
          if (returnRIs == null || returnRIs.length <= 0)
            return null;
          else
            return Arrays.asList(returnRIs);
       }catch (Exception e) {
           logger.logp(java.util.logging.Level.WARNING, CLASSNAME, "getRelatedRIs", "ResourceDBUtils - resource Caching error in getRelatedRIs function.", e);

       }
     return null;
   }

   /**
    * Follows the getSwitchOIDBySN pattern for StorageSubsystem resources keyed on SerialNumber.
    * The not-found case logs at WARNING, and the catch logs at INFO, only when INFO is enabled,
    * before rethrowing.
    */
   public static Long getSubsystemOIDBySN(String sn) throws Exception {
       String sourceMethod = "getSubsystemOIDBySN";
       try {
           ResourceInstance[] subsystems = getResourceByPropertySubValue(sn, RESOURCE_TYPE_STORAGESUBSYSTEM, PROP_NAME_SERIALNUMBER);

           if (subsystems == null || subsystems.length <= 0) {
               logger.logp(java.util.logging.Level.WARNING, CLASSNAME, sourceMethod, "No subsystems available in Director DB with serial number " + sn);
               throw new Exception("No subsystems available in Director DB with serial number " + sn);
           }
           return Long.parseLong(subsystems[0].getProperty(PROP_NAME_OID).getValue());
       }catch (Exception e) {
           if (logger.isLoggable(java.util.logging.Level.INFO))
               logger.logp(java.util.logging.Level.INFO, CLASSNAME, sourceMethod, "Unable to obtain subsystem OID with serial number " + sn + " due to exception:", e);
           throw e;
       }
   }

   /**
    * Matches StorageSubsystem resources whose Name contains name, so a partial name can match
    * several subsystems, and the first one returned supplies the OID.
    */
   public static Long getSubsystemOIDByRIName(String name) throws Exception {
       String sourceMethod = "getSubsystemOIDByRIName";
       try {
           ResourceInstance[] subsystems = getResourceByPropertySubValue(name, RESOURCE_TYPE_STORAGESUBSYSTEM, PROP_NAME_RI_NAME);

           if (subsystems == null || subsystems.length <= 0) {
               logger.logp(java.util.logging.Level.WARNING, CLASSNAME, sourceMethod, "No subsystems available in Director DB with Resource Name " + name);
               throw new Exception("No subsystems available in Director DB with resource name " + name);
           }
           return Long.parseLong(subsystems[0].getProperty(PROP_NAME_OID).getValue());
       }catch (Exception e) {
           if (logger.isLoggable(java.util.logging.Level.INFO))
               logger.logp(java.util.logging.Level.INFO, CLASSNAME, sourceMethod, "Unable to obtain subsystem OID with resource name " + name + " due to exception:", e);
           throw e;
       }
   }

   /**
    * Matches by substring on the SourceTokens property, so token only needs to appear somewhere in
    * a subsystem's tokens value.
    */
   public static Long getSubsystemOIDBySourceTokens(String token) throws Exception {
       String sourceMethod = "getSubsystemOIDBySourceTokens";
       try {
           ResourceInstance[] subsystems = getResourceByPropertySubValue(token, RESOURCE_TYPE_STORAGESUBSYSTEM, PROP_NAME_SOURCE_TOKENS);

           if (subsystems == null || subsystems.length <= 0) {
               logger.logp(java.util.logging.Level.WARNING, CLASSNAME, sourceMethod, "No subsystems available in Director DB with Resource Source Token " + token);
               throw new Exception("No subsystems available in Director DB with resource name " + token);
           }
           return Long.parseLong(subsystems[0].getProperty(PROP_NAME_OID).getValue());
       }catch (Exception e) {
           if (logger.isLoggable(java.util.logging.Level.INFO))
               logger.logp(java.util.logging.Level.INFO, CLASSNAME, sourceMethod, "Unable to obtain subsystem OID with resource source token " + token + " due to exception:", e);
           throw e;
       }
   }

   /**
    * Looks up a switch by a substring of its WWN property and returns the first match's OID.
    * Failures are rethrown after logging at INFO when that level is enabled.
    */
   public static Long getSwitchOIDByWWN(String wwn) throws Exception {
       String sourceMethod = "getSwitchOIDByWWN";
       try {
           ResourceInstance[] switches = getResourceByPropertySubValue(wwn, RESOURCE_TYPE_SWITCH, PROP_NAME_WWN);

           if (switches == null || switches.length <= 0) {
               logger.logp(java.util.logging.Level.WARNING, CLASSNAME, sourceMethod, "No switches available in Director DB with WWN " + wwn);
               throw new Exception("No switches available in Director DB with WWN " + wwn);
           }
           return Long.parseLong(switches[0].getProperty(PROP_NAME_OID).getValue());
       }catch (Exception e) {
           if (logger.isLoggable(java.util.logging.Level.INFO))
               logger.logp(java.util.logging.Level.INFO, CLASSNAME, sourceMethod, "Unable to obtain switchs OID with WWN " + wwn + " due to exception:", e);
           throw e;
       }
   }

   /**
    * Returns the IPAddress property's raw string. A missing property ends in an exception that is
    * logged at SEVERE and rethrown.
    */
   public static String getRSAPIP(ResourceInstance rsap) throws Exception {
       final String METHOD_NAME = "getRSAPIP";
       String ip = null;
       try {
           ip = rsap.getProperty(PROP_NAME_IPADDRESS).getValue();
       }
       catch (Exception e) {
           logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "Unable to get the RSAP IP Address.  Reason: ", e);
           throw e;
       }
    return ip;
    }

    /**
     * Find the database name for a db access point
     * Assume the database is accessed through a farm.
     */
    public static String getTpcDatabbaseName(String accessInfo) {
        String METHOD_NAME = "getTpcDatabbaseName";

        // Finds the farm hosting the RSAP that matches accessInfo and reads its TPCDBNAME
        // property. Example: if no farm is found, or TPCDBNAME is null or empty, the result is
        // "TPCDB"; if TPCDBNAME is "XYZ", the result is "XYZ". Exceptions inside the try block are
        // logged and also give "TPCDB".
        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();

        try {
            ResourceInstance farm = findFarm(rcs, accessInfo);

            Property dbname = null;
            if (null != farm)
                dbname = farm.getProperty("TPCDBNAME");

            return (null == dbname || null == dbname.getValue()|| dbname.getValue().length() <= 0) ? TPC_SCHEMA_NAME : dbname.getValue();
        } catch (Exception e) {
            logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, e.getMessage(), e);
            return TPC_SCHEMA_NAME;
        }

    }

    /**
     * Walks every "hosts" relationship from Farm to RemoteServiceAccessPoint and loads each target
     * RSAP. It returns the source farm of the first RSAP whose AccessInfo value is a suffix of
     * accessInfo; for example, "prefix/abc" matches an RSAP whose AccessInfo is "abc". It logs and
     * returns null when nothing matches. Each relationship costs one getResource call before a
     * match.
     */
    private static ResourceInstance findFarm(ResourceCachingService rcs, String accessInfo) throws Exception {
        String METHOD_NAME = "findFarm";

        RelationshipInstance[] relationshipInstances = rcs.getRelationships("hosts", "Farm", "RemoteServiceAccessPoint");
        for (RelationshipInstance instance : relationshipInstances) {

            ResourceInstance rsap = rcs.getResource(instance.getTargetReference());

            Property accessInfoProperty = rsap.getProperty("AccessInfo");
            // RSAPs without an AccessInfo property are skipped, and the null test has to come
            // before endsWith.
            if (null != accessInfoProperty && accessInfo.endsWith(accessInfoProperty.getValue()))
                return rcs.getResource(instance.getSourceReference());

        }
        logger.logp(java.util.logging.Level.SEVERE, CLASSNAME, METHOD_NAME, "the farm is not found by the access info[" + accessInfo + "]");
        return null;

    }

}
