// Stand-in for a relationship between two host resources (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class RelationshipInstance {

    private final String relationshipType;
    private ResourceReference sourceReference;
    private ResourceReference targetReference;
    private boolean existence = true;

    public RelationshipInstance(String name, String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public ResourceReference getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(ResourceReference sourceReference) {
        this.sourceReference = sourceReference;
    }

    public ResourceReference getTargetReference() {
        return targetReference;
    }

    public void setTargetReference(ResourceReference targetReference) {
        this.targetReference = targetReference;
    }

    public void setExistence(boolean existence) {
        this.existence = existence;
    }

    public boolean getExistence() {
        return existence;
    }

    public String getRelationshipType() {
        return relationshipType;
    }
}
