/*
 * Helpers over the resource caching service and the manageable element service, both taken from
 * the DataSourceActivator singleton. getMepRIbyResourceInstance finds an element's cached resource
 * by GUID and resource type, and getServiceAccessPoints lists the RemoteServiceAccessPoint
 * resources reached through accessedVia. deleteMepsByOIDs combines them: for each device OID it
 * resolves the element and its resource, and it queues removal of the links to access points
 * shared with the Storage Control farm. It sends all removals in one collection update and only
 * afterwards deletes the elements whose access points were all shared or SSH.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
        "\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2013 " + "All Rights Reserved.\n\n"
                + "US Government Users Restricted Rights - Use, duplication or\n"
                + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n\n")
public class MepUtils {

    /* This is the class name used in trace points. */
    private static final String CLASS_NAME = "StorageDatasourceUtilities";

    /* This is our logger instance */
    private static Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");

    /**
     * Looks up the cached resource instance of the given manageable element.
     *
     * @param me
     *            the manageable element
     * @return the resource instance, or null if it could not be found
     */
    public static ResourceInstance getMepRIbyResourceInstance(IManageableElement me) {
        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
        ResourceInstance ri = null;
        try {
            // The lookup key is built from the element's GUID and resource type; a
            // ResourceCachingException is logged and null is returned, so callers must check for
            // null.
            ri = rcs.getResource(new ResourceReference(null, me.getGUID(), me.getResourceType()));
        } catch (ResourceCachingException e) {
            logger.logp(Level.SEVERE, CLASS_NAME, "getMepRIbyResourceInstance",
                    "can't found resource instance related to " + me, e);
        }

        return ri;
    }

    /**
     * Delete the MEPs of the devices with the given hex OIDs, removing their
     * relationships to the RSAPs shared with the Storage Control farm.
     *
     * @param deviceOIDs
     *            the hex OIDs of the devices
     */
    public static void deleteMepsByOIDs(List<String> deviceOIDs) {
        final String METHOD_NAME = "deleteMepsByOIDs";
        if (null == deviceOIDs || deviceOIDs.isEmpty()) {
            logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "The list of device OIDs is null or empty. "
                    + "That indicates that the data source does not manage any devices. "
                    + "Returning because there is nothing to delete.");
            return;
        }

        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
        IManageableElementService imes = DataSourceActivator.getInstance().getElementService();
        // Without the element service no OID can be resolved, so the method stops before changing
        // anything.
        if (imes == null) {
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Can't get IManageableElementService");
            return;
        }

        DatasourceInventoryUtils util = new DatasourceInventoryUtils();
        ResourceInstance eptcFarm = util.getStorageControlFarm();

        // This runs before the null check below; with a null farm, getServiceAccessPoints catches
        // the resulting NullPointerException and returns an empty list, and the method then
        // returns at that check.
        List<ResourceInstance> tpcRsaps = getServiceAccessPoints(eptcFarm);

        if (null == eptcFarm) {
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "StorageControl Farm is null.");
            return;
        }

        // Gathers the relationship removals for every device so they reach the cache in a single
        // update after the loop.
        ResourceCollection rsapCleanupCollection = new ResourceCollection();
        // Elements are queued rather than deleted in the loop, so deletion happens only after the
        // relationship update.
        List<IManageableElement> mepToBeDeleted = new ArrayList<IManageableElement>();
        String hexoid = null;
        for (String oid : deviceOIDs) {
            // Stays true unless some access point of this device must be kept, so a device with no
            // access points is marked for deletion.
            boolean canBeDeleted = true;

            // trim off "0x"
            hexoid = oid.replace("0x", "");
            // Every "0x" is removed and the rest is parsed as base 16, e.g. "0x1A" gives 26; a
            // non-hex string throws NumberFormatException, which is not caught and ends the method
            // before the batched update and any deletion.
            Long oidLong = Long.parseLong(hexoid, 16);
            IManageableElement meDevice = imes.getByID(oidLong);

            if (null == meDevice) {
                logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "no me IManageableElement for oid :" + oidLong);
                continue;
            }
            ResourceInstance mepRI = getMepRIbyResourceInstance(meDevice);

            if (null == mepRI) {
                logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "mep for the device[" + meDevice + "] is null");
                // With no cached resource there are no relationships to clear, so the element is
                // deleted at once instead of being queued.
                meDevice.delete();
                continue;
            }
            List<ResourceInstance> mepRsaps = getServiceAccessPoints(mepRI);
            for (ResourceInstance mepRsap : mepRsaps) {

                // An access point without an AccessClass property can't be classified, so it
                // blocks deletion of this device.
                if (null == mepRsap.getProperty("AccessClass")) {
                    canBeDeleted = false;
                    continue;
                }

                // SSH access points neither block deletion nor get their links queued for removal.
                if ("com.ibm.usmi.systems.accesspoint.ssh.sshsap"
                        .equalsIgnoreCase(mepRsap.getProperty("AccessClass").getValue())) {
                    continue;
                }

                // contains relies on ResourceInstance equality to match the device's access points
                // against the farm's; for a shared one, both the device's accessedVia link and the
                // farm's federates link to the device are queued with existence set to false.
                if (tpcRsaps.contains(mepRsap)) {
                    RelationshipInstance accessedVia = new RelationshipInstance(null, "accessedVia");
                    accessedVia.setSourceReference(mepRI);
                    accessedVia.setTargetReference(mepRsap);
                    accessedVia.setExistence(false);
                    rsapCleanupCollection.addRelationshipInstance("accessedVia", accessedVia);

                    // Queued once per shared access point, so a device sharing two access points
                    // adds two identical federates entries.
                    RelationshipInstance federates = new RelationshipInstance(null, "federates");
                    federates.setSourceReference(eptcFarm);
                    federates.setTargetReference(mepRI);
                    federates.setExistence(false);
                    rsapCleanupCollection.addRelationshipInstance("federates", federates);
                } else {
                    // An access point not shared with the farm means this element must stay.
                    canBeDeleted = false;
                }
            }
            if (canBeDeleted) {
                // mark mep for deletion
                mepToBeDeleted.add(meDevice);
            }
        }

        try {
            // A failed update is only logged; the queued elements are still deleted below.
            rcs.updateResourceCollection(rsapCleanupCollection);
        } catch (ResourceCachingException e) {
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    "[GUI remove datasource] clean up redaunt mep failed.", e);
        }

        for (IManageableElement mep : mepToBeDeleted) {
            mep.delete();
        }
    }

    /**
     * Get a list of the remote service access points of the given resource
     * instance.
     */
    public static List<ResourceInstance> getServiceAccessPoints(ResourceInstance ri) {
        final String METHOD = "getServiceAccessPoints()";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD);
        }

        ResourceCachingService rcs = DataSourceActivator.getInstance().getResourceCachingService();
        ResourceInstance[] saps = null;
        try {
            // Asks the cache for resources related to ri through accessedVia, passing
            // RemoteServiceAccessPoint as the resource type.
            saps = rcs.getRelatedResources(ri.getResourceReference(),
                    "accessedVia", "RemoteServiceAccessPoint");
        } catch (ResourceCachingException e) {
            /*
             * On failure only log the error; an empty list is returned.
             */
            logger.logp(Level.WARNING, CLASS_NAME, METHOD, "Exception: " + e.getLocalizedMessage());
        } catch (NullPointerException e) {
            // A null ri throws when getResourceReference is called; this is logged and, like a
            // caching failure, leaves saps null.
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD, e.getMessage());
        }

        // Always a new list, empty when the lookup failed or found nothing, so callers can iterate
        // it without a null check.
        List<ResourceInstance> sapsList = new ArrayList<ResourceInstance>();
        if (saps != null) {
            for (ResourceInstance sap : saps) {
                sapsList.add(sap);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD, sapsList);
        }

        return sapsList;
    }

}
