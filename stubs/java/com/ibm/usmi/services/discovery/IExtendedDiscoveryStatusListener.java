// Stand-in for the listener of extended discovery progress (outside code not available here).
package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

public interface IExtendedDiscoveryStatusListener {

    void discoveryProgressUpdate(String collectionName, ResourceCollectionStatus status);

    void discoveryComplete(String collectionName, ResourceCollectionStatus status);
}
