// Stand-in for a filter over host resources (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class ResourceFilter {

    private final String resourceType;
    private final String filterText;

    public ResourceFilter(String resourceType, String name, String filterText) {
        this.resourceType = resourceType;
        this.filterText = filterText;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getFilterText() {
        return filterText;
    }
}
