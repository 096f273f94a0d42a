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

    public String getGuid() {
        return guid;
    }

    public String getResourceType() {
        return resourceType;
    }

    /** References are equal when they name the same resource (GUID); without a GUID, only itself. */
    @Override
    public boolean equals(Object other) {
        return other == this || (guid != null && other instanceof ResourceReference
            && guid.equals(((ResourceReference) other).guid));
    }

    @Override
    public int hashCode() {
        return guid == null ? System.identityHashCode(this) : guid.hashCode();
    }

    @Override
    public String toString() {
        return resourceType + "<" + resourceName + ", GUID:" + guid + ">";
    }
}
