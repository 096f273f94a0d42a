/*
 * Checks that ExtendedDiscoveryListener writes each progress update as a percentage line and sets
 * its static isCompleted and result flags when discovery completes. The flags are static, so reset
 * clears them after each test to keep runs independent.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExtendedDiscoveryListenerTest {

    @AfterEach
    void reset() {
        ExtendedDiscoveryListener.isCompleted = false;
        ExtendedDiscoveryListener.result = false;
    }

    @Test
    void printsProgressAndSetsTheResultByStatus() {
        StringWriter text = new StringWriter();
        ExtendedDiscoveryListener listener = new ExtendedDiscoveryListener(new PrintWriter(text));
        // The second status value is the percentage printed; each update writes a line break, then
        // the number and " %".
        listener.discoveryProgressUpdate("farm", new ResourceCollectionStatus(0, 40));
        listener.discoveryProgressUpdate("farm", new ResourceCollectionStatus(0, 100));
        assertEquals(String.format("%n40 %%%n%n100 %%%n"), text.toString());
        assertFalse(ExtendedDiscoveryListener.isCompleted);

        // Only status 5 at 100 percent gives a true result here.
        listener.discoveryComplete("farm", new ResourceCollectionStatus(5, 100));
        assertTrue(ExtendedDiscoveryListener.isCompleted);
        assertTrue(ExtendedDiscoveryListener.result);
        listener.discoveryComplete("farm", new ResourceCollectionStatus(6, 100));
        assertFalse(ExtendedDiscoveryListener.result);
        ExtendedDiscoveryListener.result = true;
        // result is overwritten on each completion: it goes from true to false, not just from
        // false to true.
        listener.discoveryComplete("farm", new ResourceCollectionStatus(3, 20));
        assertFalse(ExtendedDiscoveryListener.result);
    }
}
