// Stand-in for a batch of host resource changes (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollection {

    private final List<RelationshipInstance> relationshipInstances = new ArrayList<RelationshipInstance>();

    public ResourceCollection() {
    }

    public void addRelationshipInstance(String relationshipType, RelationshipInstance relationship) {
        relationshipInstances.add(relationship);
    }

    public List<RelationshipInstance> getRelationshipInstances() {
        return relationshipInstances;
    }
}
