/*
 * Serves as the bundle's plugin activator and a shared lookup point for the platform services the
 * data source code needs, including the credential service that CredentialUtility uses. start
 * records the bundle context and the static instance, then opens one ServiceTracker per service
 * interface with this object as customizer. addingService and removedService then fill and clear a
 * cached field per service as services come and go. Each getter returns its cached field, and when
 * that field is null it asks its tracker for the current service. stop closes every tracker, and
 * closing releases the tracked services through removedService.
 */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.director.tpc.service.ISCDeviceService;
import com.ibm.sysmgmt.persistence.jpa.services.IJPAServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.scheduler.IJobService;
import com.ibm.usmi.services.task.ITaskService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Bundle activator that implements the requester/dispenser to get the required services.
 */
@Copyright(
  value = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class DataSourceActivator extends Plugin implements ServiceTrackerCustomizer {

  private static final Logger        logger = Logger.getLogger("com.ibm.director.storage.etpc");
  private static final String CLASSNAME = DataSourceActivator.class.getName();
  /**
   * Static handle to the running activator, set in start and read through getInstance; it is null
   * until start runs, and stop does not clear it.
   */
  private static DataSourceActivator activator = null;

  /**
   * Bundle context saved by start; addingService and removedService use it to get and release
   * service objects, so it must be set before any tracker is opened.
   */
  private BundleContext              context = null;
  /**
   * Both mepService and elementService hold an IManageableElementService, each backed by its own
   * tracker; removedService clears both together.
   */
  private IManageableElementService         mepService = null;
  private ResourceCachingService     rcs = null;
  private ICTS                       cts = null;
  private IDiscoveryService          discoveryService = null;
  private IExtendedDiscoveryService  extendedDiscoveryService = null;
  private ITaskService        taskService = null;
  private IJobService         jobService = null;
  private IJPAServices        persistenceService = null;
  private IManageableElementService   elementService = null;

  /**
   * Trackers are created and opened in start and closed in stop; every getter reads from its
   * tracker, so a getter called before start meets a null tracker.
   */
  private ServiceTracker             elementServiceTracker = null;
  private ServiceTracker             mepServiceTracker = null;
  private ServiceTracker             rcsTracker = null;
  private ServiceTracker             ctsTracker = null;
  private ServiceTracker             extendedDiscoveryServiceTracker = null;
  private ServiceTracker             discoveryServiceTracker = null;
  private ServiceTracker             taskServiceTracker = null;
  private ServiceTracker             jobServiceTracker = null;
  private ServiceTracker             persistenceServiceTracker = null;
  
  private ISCDeviceService               deviceService = null;
  private ServiceTracker                 deviceServiceTracker = null;
  
  /**
   * Construct
   */
  public DataSourceActivator() {
    super();
  }

  /**
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);

    final String methodName = "start"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName);
    }
    // bundle context
    this.context = context;
    // reference to the bundle (self)
    activator = this;
    // manageable element lifecycle service
    mepServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.manageableelement.IManageableElementService.class.getName(), this);
    // Opening a tracker can call addingService at once for services that are already registered,
    // which is why context and activator are assigned before the first open.
    mepServiceTracker.open();
    // resource caching service
    rcsTracker = new ServiceTracker(context, com.ibm.sysmgmt.resource.caching.ResourceCachingService.class.getName(), this);
    rcsTracker.open();
    // CTS service
    ctsTracker = new ServiceTracker(context, com.ibm.usmi.server.security.cts.services.ICTS.class.getName(), this);
    ctsTracker.open();
    // extended discovery service
    extendedDiscoveryServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.discovery.IExtendedDiscoveryService.class.getName(), this);
    extendedDiscoveryServiceTracker.open();
    // discovery service
    discoveryServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.discovery.IDiscoveryService.class.getName(), this);
    discoveryServiceTracker.open();
    // task service
    taskServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.task.ITaskService.class.getName(), this);
    taskServiceTracker.open();
    // job service
    jobServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.scheduler.IJobService.class.getName(), this);
    jobServiceTracker.open();
    // persistence service
    persistenceServiceTracker = new ServiceTracker(context, com.ibm.sysmgmt.persistence.jpa.services.IJPAServices.class.getName(), this);
    persistenceServiceTracker.open();
    // Tracks the same interface as mepServiceTracker, so one IManageableElementService
    // registration reaches addingService through both trackers.
    elementServiceTracker = new ServiceTracker(context, com.ibm.usmi.services.manageableelement.IManageableElementService.class.getName(), this);
    elementServiceTracker.open();
    // Tracker for the device service, which is the last service opened here and the last closed in
    // stop.
    deviceServiceTracker = new ServiceTracker(context, com.ibm.director.tpc.service.ISCDeviceService.class.getName(), this);
    deviceServiceTracker.open(); 
    
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASSNAME, methodName);
    }
  }

  /**
   * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
   */
  public Object addingService(ServiceReference sr) {
    final String methodName = "addingService"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName);
    }

    // Getting the service counts a use that removedService later releases with ungetService; if
    // the service has gone away this can be null, no branch matches, and the null return tells the
    // tracker not to track it.
    Object service = context.getService(sr);

    // Branches are tested in order, so an object implementing more than one of these interfaces is
    // stored only in the first matching field; for example, an object that is both an ICTS and a
    // ResourceCachingService would be stored only in rcs.
    if (service instanceof IManageableElementService) {
      mepService = (IManageableElementService) service;
    } else if (service instanceof ResourceCachingService) {
      rcs = (com.ibm.sysmgmt.resource.caching.ResourceCachingService) service;
    } else if (service instanceof ICTS) {
      cts = (ICTS) service;
    } else if (service instanceof IExtendedDiscoveryService) {
      extendedDiscoveryService = (IExtendedDiscoveryService) service;
    } else if (service instanceof IDiscoveryService) {
      discoveryService = (IDiscoveryService) service;
    } else if (service instanceof ITaskService) {
      taskService = (ITaskService) service;
    } else if (service instanceof IJobService) {
      jobService = (IJobService) service;
    } else if (service instanceof IJPAServices) {
      persistenceService = (IJPAServices) service;
    } else if (service instanceof IManageableElementService) {
      elementService = (IManageableElementService) service;
    } else if (service instanceof ISCDeviceService) {
        deviceService = (ISCDeviceService) service;
      }  

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASSNAME, methodName);
    }
    // The returned object becomes the tracked object that the tracker later passes to
    // removedService.
    return service;
  }

  /**
   * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
   */
  public void modifiedService(ServiceReference sr, Object obj) {
  }

  /**
   * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
   */
  public void removedService(ServiceReference sr, Object service) {
    // release the service 
    if (service instanceof IManageableElementService) {
      // Removing a manageable element service clears both cached fields of that type, so the next
      // getMEPService or getElementService call asks its tracker again.
      mepService = null;
      elementService = null;
    } else if (service instanceof ResourceCachingService) {
      rcs = null;
    } else if (service instanceof ICTS) {
      cts = null;
    } else if (service instanceof IExtendedDiscoveryService) {
      extendedDiscoveryService = null;
    } else if (service instanceof IDiscoveryService) {
      discoveryService = null;
    } else if (service instanceof ITaskService) {
      taskService = null;
    } else if (service instanceof IJobService) {
      jobService = null;
    } else if (service instanceof IJPAServices) {
      persistenceService = null;
    } else if (service instanceof IManageableElementService) {
      elementService = null;
    } else if (service instanceof ISCDeviceService) {
        deviceService = null;
      }  

    // Releases the use counted by the getService call in addingService for this reference.
    context.ungetService(sr);
  }

  /**
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    // The base plugin stop runs before any tracker is closed.
    super.stop(context);

    final String methodName = "stop"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, methodName);
    }

    // Closing a tracker passes each service it still tracks to removedService, which clears the
    // cached field and releases the service; the null checks skip trackers that start never
    // created.
    if (mepServiceTracker != null) {
      mepServiceTracker.close();
    }
    if (rcsTracker != null) {
      rcsTracker.close();
    }
    if (ctsTracker != null) {
      ctsTracker.close();
    }
    if (extendedDiscoveryServiceTracker != null) {
      extendedDiscoveryServiceTracker.close();
    }
    if (discoveryServiceTracker != null) {
      discoveryServiceTracker.close();
    }
    if (taskServiceTracker != null) {
      taskServiceTracker.close();
    }
    if (jobServiceTracker != null) {
      jobServiceTracker.close();
    }
    if (persistenceServiceTracker != null) {
      persistenceServiceTracker.close();
    }
    if (elementServiceTracker != null) {
      elementServiceTracker.close();
    }
    if (deviceServiceTracker != null) {
        deviceServiceTracker.close();
      }  
    
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASSNAME, methodName);
    }
  }

  /**
   * @return the <code>DataSourceActivator  instance
   */
  public static DataSourceActivator getInstance() {
    // Returns null until start has run.
    return activator;
  }

  /**
   * @return the IManageableElementService instance
   */
  public IManageableElementService getMEPService() {
    // Lazy fallback shared by every getter: when the cached field is empty, either because nothing
    // was tracked yet or because removedService cleared it, take the tracker's current service.
    // The tracker returns null when no matching service is available, and a null result is not
    // kept, so later calls try again.
    if (mepService == null) {
      mepService = (IManageableElementService)mepServiceTracker.getService();
    }
    return mepService;
  }
  
  /**
   * @return the <code>ResourceCachingService  instance
   */
  public ResourceCachingService getResourceCachingService() {
    // Same fallback as getMEPService: a null field is refilled from rcsTracker, and a null tracker
    // result leaves it empty for the next call to retry.
    if (rcs == null)   {
      rcs = (ResourceCachingService) rcsTracker.getService();
    }
    return rcs;
  }

  /**
   * @return the <code>ICTSService  instance
   */
  public ICTS getCTSService() {
    // CredentialUtility reads the credential service through this getter for each save, lookup and
    // removal, so those calls see whatever the tracker holds at that moment.
    if (cts == null)   {
      cts = (ICTS) ctsTracker.getService();
    }
    return cts;
  }

  /**
   * @return the <code>IExtendedDiscoveryService  instance
   */
  public IExtendedDiscoveryService getExtendedDiscoveryService() {
    // The extended discovery service has its own field and tracker, separate from the plain
    // discovery service.
    if (extendedDiscoveryService == null) {
      extendedDiscoveryService = (IExtendedDiscoveryService)extendedDiscoveryServiceTracker.getService();
    }
    return extendedDiscoveryService;
  }

  /**
   * @return the <code>IDiscoveryService  instance
   */
  public IDiscoveryService getDiscoveryService() {
    // Refilled from discoveryServiceTracker when empty; a null tracker result is not cached.
    if (discoveryService == null) {
      discoveryService = (IDiscoveryService)discoveryServiceTracker.getService();
    }
    return discoveryService;
  }
  
  /**
   * @return the <code>ITaskService  instance
   */
  public ITaskService getTaskService() {
    // Refilled from taskServiceTracker when empty; a null tracker result is not cached.
    if (taskService == null) {
      taskService = (ITaskService)taskServiceTracker.getService();
    }
    return taskService;
  }
  
  /**
   * @return the <code>IJobService instance
   */
  public IJobService getJobService() {
    // Refilled from jobServiceTracker when empty; a null tracker result is not cached.
    if (jobService == null) {
      jobService = (IJobService)jobServiceTracker.getService();
    }
    return jobService;
  }
  
  /**
   * @return the <code>IManageableElementService  instance
   */
  public IManageableElementService getElementService() {
    // Reads from elementServiceTracker, which follows the same interface as the tracker behind
    // getMEPService.
    if (elementService == null) {
      elementService = (IManageableElementService)elementServiceTracker.getService();
    }
    return elementService;
  }

  /**
   * @return the <code>IJPAServices  instance
   */
  public IJPAServices getPersistenceService() {
    // Refilled from persistenceServiceTracker when empty; a null tracker result is not cached.
    if (persistenceService == null) {
      persistenceService = (IJPAServices)persistenceServiceTracker.getService();
    }
    return persistenceService;
  }
  
  /**
   * @return the <code>ISCDeviceService  instance
   */
  public ISCDeviceService getSCDeviceService() {
    // Refilled from deviceServiceTracker when empty; the result stays null while no device service
    // is registered.
    if (deviceService == null) {
      deviceService = (ISCDeviceService)deviceServiceTracker.getService();
    }
    return deviceService;
  }
}
