package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.server.security.cts.impl.CTSConstants;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.impl.credential.rsa.RSACredential;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Credential Utility class
 */

@Copyright(
value = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class CredentialUtility {

    /**
     * Logger name is shared with the other storage data source classes, so level settings there
     * apply here too.
     */
    private static final String  CLASSNAME        = CredentialUtility.class.getName();
    private static final Logger  LOGGER           = Logger.getLogger("com.ibm.director.storage.etpc");
    /**
     * Registry password used only when creating password-type auth registries; RSA registries take
     * the keystore password instead.
     */
    private static final char[]  REGISTRY_PW      = "<registry-password>".toCharArray();
    
    // Keys of the credential map returned by getCredentials
    public static final String CRED_UID = "CRED_UID";
    /**
     * Only filled for credential type 1.
     */
    public static final String CRED_PWD = "CRED_PWD";
    /**
     * Keystore location, filled only for credential type 2.
     */
    public static final String CRED_KEYFILE = "CRED_KEYFILE";
    /**
     * Left out of the map when the stored passphrase equals CTSConstants.ANY_PASSWORD, so callers
     * must allow for it being absent.
     */
    public static final String CRED_PASSPHRASE = "CRED_PASSPHRASE";

    /**
     * Save a RSA keyfile credential value for the specified DataSource access info. The passphrase
     * is optional.
     */
    public static boolean saveCredential(String accessInfo, String uid, String keyFile, String passPhrase) {
        final String methodName = "saveCredential(RSA)"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASSNAME, methodName);
        }
        // credential type 2: RSA
        final boolean result = saveCredential(accessInfo, 2, uid, keyFile, passPhrase);
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASSNAME, methodName, result);
        }
        return result;
    }


    /**
     * Save a password credential value for the specified DataSource access info.
     * 
     * @param accessInfo
     *     The AccessInfo value for the DataSource.
     * @param uid
     *     The username value of the credential.
     * @param pwd
     *     The password value of the credential.
     * @return
     *     True if the password value was successfully saved.
     */
    public static boolean saveCredential(String accessInfo, String uid, String pwd) {
        final String methodName = "saveCredential(PWD)"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASSNAME, methodName);
        }
        // credential type 1: password
        final boolean result = saveCredential(accessInfo, 1, uid, pwd);
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASSNAME, methodName, result);
        }
        return result;
    }


    /**
     * Common save method for an arbitrary credential type. The set of credential argument elements is dependent on
     * the type of ICredential.
     * 
     * @param accessInfo
     * @param credentialType
     * @param args user and one or more credential items of the appropriate type for that credential  
     * @return true if the credential was saved
     */
    private static boolean saveCredential(String accessInfo, int credentialType, Object... args) {
        final String methodName = "saveCredential(UNV)"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASSNAME, methodName);
        }

        // Only an empty argument list is rejected here; a missing credential element for the
        // chosen type throws ArrayIndexOutOfBoundsException at the switch below, not a false
        // return.
        if (args.length < 1) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASSNAME, methodName, false);
            }
            return false;
        }
        
        // Null if the activator has not started or the CTS service is not registered, in which
        // case the calls in the try block throw NullPointerException rather than CTSException.
        final ICTS ctsService = DataSourceActivator.getInstance().getCTSService();
        ICredential credential = null;

        // args[0] must be non-null; toString() on it throws NullPointerException otherwise.
        final String userPrincipal = args[0].toString();
        String registryType = null;
        char[] pwd = null;
        Object credentialObj = null;
                
        // Construct the registry and credential entities first - these are required in all cases
        switch (credentialType) {
        case 1: // password
            // Type 1: args[1] is the password and must be non-null.
            credentialObj = new PasswordCredential(args[1].toString().toCharArray());
            registryType = "localOS_auth_registry";
            pwd = REGISTRY_PW;
            break;
        case 2: // RSA
            char [] passPhrase = null;
                // a null or empty passPhrase is stored as any_password
            if((args[2] == null) || args[2].toString().isEmpty()) {
                // Storing the ANY_PASSWORD marker instead of null lets getCredentials tell "no
                // passphrase" apart and omit CRED_PASSPHRASE on read.
                passPhrase = CTSConstants.ANY_PASSWORD;
            } else {
                    passPhrase = args[2].toString().toCharArray();
            }
                // Type 2: args[1] is the key file location and must be non-null.
                credentialObj = new RSACredential(args[1].toString(), passPhrase);
            registryType = "rsa_auth_registry";
            // The registry is protected with the same passphrase as the keystore, including the
            // ANY_PASSWORD marker when none was given.
            pwd = ((RSACredential)credentialObj).getKeystorePassword();
            break;
        default:
            // don't know how to build another credential type
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASSNAME, methodName, false);
            }
            return false;
        }
        try {
            // First create the registry for the credential type
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Creating auth registry for " + accessInfo); //$NON-NLS-1$
            }
            // Registry is keyed by accessInfo and then bound to it as target service;
            // removeCredentials finds it again through
            // getAllAuthRegistriesByTargetService(accessInfo).
            final String registryID = ctsService.addAuthRegistry(accessInfo, pwd, registryType);
            // If this or any later CTS call fails, entries created before the failure are left in
            // place; the method just logs and returns false.
            ctsService.associateTargetServiceToAuthRegistry(accessInfo, registryID, true);
            // Create the identity representing the desired server (targetIdentity)
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Creating credential and identity for " + userPrincipal); //$NON-NLS-1$
            }
            // N.B. We create a source identity for any authenticated user as well
            final String sourceIdentityId = ctsService.addIdentity("any_authenticated_user", (ICredential) credentialObj, registryID);
            final String targetIdentityId = ctsService.addIdentity(userPrincipal, (ICredential) credentialObj, registryID);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Successfully created source identity " + sourceIdentityId + ", target identity " + targetIdentityId); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Source ID " + sourceIdentityId); //$NON-NLS-1$
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Target ID " + targetIdentityId); //$NON-NLS-1$
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Creating mapping for " + userPrincipal); //$NON-NLS-1$
            }
           
            final IIdentity sourceIdentity = ctsService.getIdentityById(sourceIdentityId);
            final IIdentity targetIdentity = ctsService.getIdentityById(targetIdentityId);
            // The "any_authenticated_user" source and "DEFAULT" context must stay identical to the
            // lookups in getCredentials and removeCredentials, or saved credentials will not be
            // found.
            final String mappingID = ctsService.addMapping(sourceIdentity, targetIdentity, accessInfo, "DEFAULT");
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Successfully created mapping with ID: " + mappingID); //$NON-NLS-1$
            }
        } catch (CTSException e) {
            LOGGER.logp(Level.SEVERE, CLASSNAME, methodName, "Credential save failure for " + accessInfo, e);
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASSNAME, methodName, false);
            }
            return false;
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASSNAME, methodName, true);
        }
        return true;
    }


    /**
     * Get credentials for the specified source based on the type of provider that will use them. 
     * Needs to return a username and other parameters for some datatypes
     * 
     * @param accessInfo
     *            - The AccessInfo value of the data source.
     * @param credentialType       - The type of the credential of interest, e.g. password/RSA 
     * @return HashMap<String, String> of key-value pairs representing credential keys and values for the indicated provider credential type
     */
    public static Map<String, String> getCredentials(String accessInfo, int credentialType) {

        // The logged method name differs from the Java method name; search logs for "getIdentity".
        final String methodName = "getIdentity"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASSNAME, methodName);
        }

        // Find the identity and corresponding credentials for this data source
        final ICTS ctsService = DataSourceActivator.getInstance().getCTSService();
        List<IMapping> mappings = null;
        try {
            // Same source identity and context as used when saving; the result can hold mappings
            // of several credential types for one accessInfo.
            mappings = ctsService.getMapping("any_authenticated_user", accessInfo, "DEFAULT");
        } catch (CTSException e) {
            LOGGER.logp(Level.SEVERE, CLASSNAME, methodName, "Could not retrieve credential for " + accessInfo, e);
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASSNAME, methodName, null);
            }
            return null;
        }

        // Returns null in three cases: CTS error, no mappings at all (logged as a warning), and
        // mappings present but none of the requested type (not logged as a warning).
        if ((mappings != null) && (mappings.size() > 0)) {
            Map<String, String> result = new HashMap<String, String>();
            // return the credentials of the first mapping matching the requested credential type
            for(final IMapping mapping : mappings) {
                IIdentity identity = mapping.getTargetUserIdentity();
                
                // credential type of the mapping
                if (identity.getCredential().getCredentialType() == credentialType) {
                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.exiting(CLASSNAME, methodName);
                    }
                    result.put(CredentialUtility.CRED_UID, identity.getUserPrincipal());
                    // For a type other than 1 or 2 that still matches, the map holds only
                    // CRED_UID.
                    if (credentialType == 1) {
                        // get the password from the identity
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "Password credential get from identity");
                        }
                        PasswordCredential pwd = (PasswordCredential)identity.getCredential();
                        // The password is copied into an immutable String and stays in memory
                        // until collected.
                        result.put(CredentialUtility.CRED_PWD, new String(pwd.getPassword()));
                    }
                    if (credentialType == 2) {
                        // get the RSA credentials from the identity
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.logp(Level.FINEST, CLASSNAME, methodName, "RSA credential get from identity");
                        }
                        RSACredential rsa = (RSACredential)identity.getCredential();
                        result.put(CredentialUtility.CRED_KEYFILE, rsa.getKeystoreLocation());
                        // null passPhrase as indicated by any_password
                        if(!Arrays.equals(rsa.getKeystorePassword(),CTSConstants.ANY_PASSWORD)) {
                            result.put(CredentialUtility.CRED_PASSPHRASE, new String(rsa.getKeystorePassword()));
                        }
                    }
                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.exiting(CLASSNAME, methodName);
                    }
                    return result;
                }
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASSNAME, methodName, null);
            }
            return null;
        }
        if (LOGGER.isLoggable(Level.WARNING)) {
            LOGGER.logp(Level.WARNING, CLASSNAME, methodName, "No credential mapping exists for " + accessInfo); //$NON-NLS-1$
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASSNAME, methodName, null);
        }

        return null;
    }

    /**
     * Delete credentials for a given source matching a given type.
     * 
     * @param accessInfo
     *            The AccessInfo value of the Volume.
     * @param credentialType
     *            The type of the credentials to remove.
     * @return True if the cached credentials were successfully removed.
     */
    public static boolean removeCredentials(String accessInfo, int credentialType) {
        // The logged method name is "removeAllCredentials", not the Java method name.
        final String METHOD = "removeAllCredentials"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASSNAME, METHOD, accessInfo);
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, "Removing CTS credentials for " + accessInfo);
        }
        boolean removed = false;
        // Set when credentials of another type stay, which still need the auth registries
        boolean otherTypeKept = false;
        try {
            final ICTS ctsService = DataSourceActivator.getInstance().getCTSService();

            // Find the mappings created in saveCredentials
            List<IMapping> mappings = ctsService.getMapping("any_authenticated_user", accessInfo, "DEFAULT");
            // Delete the mappings (s) and associated identities for this mappings matching a given provider credential type
            if (mappings != null) {
                for (Iterator<IMapping> mappingIterator = mappings.iterator(); mappingIterator.hasNext();) {
                    final IMapping mapping = mappingIterator.next();
                    final String sourceID = mapping.getSourceUserIdentity().getIdentityId();
                    final String targetID = mapping.getTargetUserIdentity().getIdentityId();

                    // check the credential type
                    if (mapping.getTargetUserIdentity().getCredential().getCredentialType() != credentialType) {
                        otherTypeKept = true;
                        continue;                       
                    }

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, "Removing mapping ID " + mapping.getMappingId());
                    }
                    // The mapping is removed before its identities; if a later removal throws
                    // CTSException, the loop stops and the rest stay behind.
                    ctsService.removeMapping(mapping.getMappingId());
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, "Removing source ID " + sourceID);
                    }
                    ctsService.removeIdentity(sourceID);
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, "Removing target ID " + targetID);
                    }
                    ctsService.removeIdentity(targetID);
                }
            }
            // Find the auth registries created in saveCredentials
            final List<IAuthRegistry> registries = ctsService.getAllAuthRegistriesByTargetService(accessInfo);
            // Delete the auth registry entries associated with this target service, once no
            // credentials of another type use them
            if (registries != null && !otherTypeKept) {
                for (Iterator<IAuthRegistry> registryIterator = registries.iterator(); registryIterator.hasNext();) {
                    final IAuthRegistry registry = registryIterator.next();

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, "Removing registry ID " + registry.getRegistryId());
                    }
                    ctsService.removeAuthRegistry(registry.getRegistryId());
                }
            }
            // Reached only when every CTS call succeeded; an empty or null mapping or registry
            // list still counts as success.
            removed = true;
        } catch (CTSException e) {
            LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, "Exception found in remove credential", e);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASSNAME, METHOD, removed);
        }
        return removed;
    }
}
