// Stand-in for the host's manageable element service: the resources of the resource cache as
// elements, found by OID or GUID; deleting an element removes its resource.
package host.services;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.ArrayList;
import java.util.List;

public class ElementService implements IManageableElementService {

    private final ResourceCache cache;

    public ElementService(ResourceCache cache) {
        this.cache = cache;
    }

    public IManageableElement getByID(long oid) {
        ResourceInstance ri = cache.findByOid(oid);
        return ri == null ? null : new Element(ri);
    }

    public List<IManageableElement> getByGUID(String guid) {
        List<IManageableElement> found = new ArrayList<IManageableElement>();
        ResourceInstance ri = cache.getResource(new ResourceReference(null, guid, null));
        if (ri != null) {
            found.add(new Element(ri));
        }
        return found;
    }

    private final class Element implements IManageableEndpoint {
        private final ResourceReference resource;

        Element(ResourceInstance ri) {
            resource = new ResourceReference(ri.getResourceName(), ri.getGuid(), ri.getResourceType());
        }

        public String getGUID() {
            return resource.getGuid();
        }

        public String getResourceType() {
            return resource.getResourceType();
        }

        public void delete() {
            try {
                cache.removeResource(resource);
            } catch (ResourceCachingException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public String toString() {
            return resource.toString();
        }
    }
}
