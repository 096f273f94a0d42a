/*
 * Receives discovery status callbacks: each progress update prints the overall percent complete to
 * the writer given at construction and flushes it, and the completion callback records the outcome
 * in two static flags. Another thread can wait for isCompleted and then read result without
 * holding a reference to the listener.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <P>
 * Listens to discovery status updates, printing the progress to a writer and
 * recording whether the inventory completed successfully.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2012 " + "All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n\n")
public class ExtendedDiscoveryListener implements IExtendedDiscoveryStatusListener {

    private static final Logger logger = Logger.getLogger("com.ibm.director.storage.etpc");

    private static final String CLASSNAME = ExtendedDiscoveryListener.class.getName();

    private PrintWriter out = null;

    /**
     * Static and volatile, so it is shared by all instances, and a thread polling it sees the
     * write made by the callback thread; only discoveryComplete sets it, and nothing here resets
     * it to false.
     */
    public static volatile boolean isCompleted = false;

    /**
     * Meaningful only once isCompleted is true; discoveryComplete writes this before the volatile
     * write to isCompleted, so a reader that has seen isCompleted true also sees this value.
     */
    public static volatile boolean result = false;

    public ExtendedDiscoveryListener(PrintWriter out) {
        this.out = out;
    }

    @Override
    public void discoveryComplete(String collectionName, ResourceCollectionStatus collectionStatus) {
        String methodName = "discoveryComplete";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        // 5: completed successfully, 6: completed with errors
        if (5 == collectionStatus.getOverallStatus()) {
            result = true;
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, CLASSNAME, methodName, "Inventory is Successfully Completed");
            }
        } else if (6 == collectionStatus.getOverallStatus()) {
            result = false;
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, CLASSNAME, methodName, "Inventory is Completed with errors");
            }
        } else {
            // Any overall status other than 5 or 6 is treated as failure, so result is false here
            // too.
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, CLASSNAME, methodName, "Inventory is FAILED. Check the logs.");
            }
            result = false;
        }

        isCompleted = true;

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName);
        }
    }

    @Override
    public void discoveryProgressUpdate(String collectionName, ResourceCollectionStatus collectionStatus) {
        String methodName = "discoveryProgressUpdate";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }

        // The leading newline puts each value on its own line, e.g. 40 prints an empty line and
        // then "40 %"; out is stored by the constructor without a null check.
        out.println("\n" + collectionStatus.getOverallPercentComplete() + " %");

        // Flushing on every update shows progress at once rather than when the writer's buffer
        // fills.
        out.flush();

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName);
        }
    }

}
