// Stand-in for a host resource with its properties (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceInstance extends ResourceReference {

    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

    public ResourceInstance(String resourceName, String guid, String resourceType) {
        super(resourceName, guid, resourceType);
    }

    public ResourceReference getResourceReference() {
        return this;
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(Property property) {
        properties.put(property.getName(), property);
    }

    public Property[] getProperties() {
        return properties.values().toArray(new Property[0]);
    }
}
