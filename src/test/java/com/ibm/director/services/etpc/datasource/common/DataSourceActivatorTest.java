/*
 * Checks that the DataSourceActivator singleton hands out each host service after Host.start and
 * returns null for each after Host.stop. Both getMEPService and getElementService provide an
 * IManageableElementService. The instance fetched before stopping is the same one checked
 * afterwards, so stopping clears what that object holds rather than replacing the singleton.
 */
package com.ibm.director.services.etpc.datasource.common;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.director.tpc.service.ISCDeviceService;
import com.ibm.sysmgmt.persistence.jpa.services.IJPAServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.scheduler.IJobService;
import com.ibm.usmi.services.task.ITaskService;

import host.Host;

import org.junit.jupiter.api.Test;

class DataSourceActivatorTest {

    @Test
    void startTracksHostServicesAndStopReleasesThem() throws Exception {
        Host.start();
        DataSourceActivator a = DataSourceActivator.getInstance();
        assertNotNull(a);
        assertInstanceOf(IManageableElementService.class, a.getMEPService());
        assertInstanceOf(IManageableElementService.class, a.getElementService());
        assertInstanceOf(ResourceCachingService.class, a.getResourceCachingService());
        assertInstanceOf(ICTS.class, a.getCTSService());
        assertInstanceOf(IExtendedDiscoveryService.class, a.getExtendedDiscoveryService());
        assertInstanceOf(IDiscoveryService.class, a.getDiscoveryService());
        assertInstanceOf(ITaskService.class, a.getTaskService());
        assertInstanceOf(IJobService.class, a.getJobService());
        assertInstanceOf(IJPAServices.class, a.getPersistenceService());
        assertInstanceOf(ISCDeviceService.class, a.getSCDeviceService());
        Host.stop();
        // The same instance obtained while the host was running now returns null from every
        // getter.
        assertNull(a.getMEPService());
        assertNull(a.getElementService());
        assertNull(a.getResourceCachingService());
        assertNull(a.getCTSService());
        assertNull(a.getExtendedDiscoveryService());
        assertNull(a.getDiscoveryService());
        assertNull(a.getTaskService());
        assertNull(a.getJobService());
        assertNull(a.getPersistenceService());
        assertNull(a.getSCDeviceService());
    }
}
