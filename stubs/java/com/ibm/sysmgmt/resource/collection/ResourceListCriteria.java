// Stand-in for the criteria of a host resource query (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceListCriteria {

    private String resourceType;
    private final List<ResourceFilter> resourceFilters = new ArrayList<ResourceFilter>();

    public ResourceListCriteria() {
    }

    public ResourceListCriteria(String resourceType) {
        this.resourceType = resourceType;
    }

    public void addResourceFilter(ResourceFilter filter) {
        resourceFilters.add(filter);
    }

    public void setResourceFilters(ResourceFilter[] filters) {
        resourceFilters.clear();
        resourceFilters.addAll(Arrays.asList(filters));
    }

    public String getResourceType() {
        return resourceType;
    }

    public List<ResourceFilter> getResourceFilters() {
        return resourceFilters;
    }
}
