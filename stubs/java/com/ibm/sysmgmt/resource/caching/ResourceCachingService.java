// Stand-in for the host's resource cache service (outside code not available here).
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

public interface ResourceCachingService {

    ResourceInstance getResource(ResourceReference reference) throws ResourceCachingException;

    ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

    ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType, String resourceType)
            throws ResourceCachingException;

    RelationshipInstance[] getRelationships(String relationshipType, String sourceType, String targetType)
            throws ResourceCachingException;

    void addResource(ResourceInstance resource) throws ResourceCachingException;

    void changeResource(ResourceInstance resource) throws ResourceCachingException;

    void removeResource(ResourceReference reference) throws ResourceCachingException;

    void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException;
}
