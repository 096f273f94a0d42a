// Stand-in for a reference to a host resource (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class ResourceReference {

    private final String resourceName;
    private final String guid;
    private final String resourceType;

    public ResourceReference(String resourceName, String guid, String resourceType) {
        this.resourceName = resourceName;
        this.guid = guid;
        this.resourceType = resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }
}
