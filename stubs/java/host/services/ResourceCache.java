// Stand-in for the host's resource cache (ResourceCachingService): resources with properties and
// relationships in memory, seeded from inventory.txt on the class path (format at its top), and the
// filter texts the plug-in builds: NAME = 'v', NAME contains 'v', NAME array-contains 'v', AND, OR
// and parentheses (AND binds closer than OR).
package host.services;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceCache implements ResourceCachingService {

    private final Map<String, ResourceInstance> resources = new LinkedHashMap<String, ResourceInstance>();
    /** Relationships as {type, source GUID, target GUID}. */
    private final List<String[]> relationships = new ArrayList<String[]>();
    private long nextOid = 1;

    /** A cache seeded from the class path resource seed; its credential lines go to cts. */
    public ResourceCache(String seed, CredentialStore cts) throws Exception {
        try (InputStream in = ResourceCache.class.getResourceAsStream(seed)) {
            if (in == null) {
                throw new IOException("no " + seed + " on the class path");
            }
            load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), cts);
        }
    }

    private void load(BufferedReader in, CredentialStore cts) throws Exception {
        String local = InetAddress.getLocalHost().getHostAddress();
        ResourceInstance current = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.replace("@LOCALHOST@", local);
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            String[] fields = text.split("\\s+", 4);
            if (Character.isWhitespace(line.charAt(0))) {
                int eq = text.indexOf('=');
                if (current == null || eq < 0) {
                    throw new IOException("property outside a resource: " + line);
                }
                current.setProperty(new Property(text.substring(0, eq).trim(),
                    text.substring(eq + 1).trim().split("\\s*\\|\\s*", -1), 1));
                continue;
            }
            add(current);
            current = null;
            if (fields[0].equals("resource") && fields.length >= 3) {
                current = new ResourceInstance(fields.length > 3 ? fields[3] : fields[1], fields[1], fields[2]);
            } else if (fields[0].equals("relationship") && fields.length == 4) {
                relationships.add(new String[] { fields[1], fields[2], fields[3] });
            } else if (fields[0].equals("credential") && fields.length == 4) {
                cts.savePassword(fields[1], fields[2], fields[3].toCharArray());
            } else {
                throw new IOException("bad seed line: " + line);
            }
        }
        add(current);
        for (String[] r : relationships) {
            if (!resources.containsKey(r[1]) || !resources.containsKey(r[2])) {
                throw new IOException("relationship to no resource: " + String.join(" ", r));
            }
        }
    }

    private void add(ResourceInstance resource) throws ResourceCachingException {
        if (resource != null) {
            addResource(resource);
        }
    }

    public synchronized ResourceInstance getResource(ResourceReference reference) {
        ResourceInstance ri = reference == null ? null : resources.get(reference.getGuid());
        if (ri == null || (reference.getResourceType() != null && !reference.getResourceType().equals(ri.getResourceType()))) {
            return null;
        }
        return copy(ri, ri.getGuid());
    }

    public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
        List<Predicate<ResourceInstance>> tests = new ArrayList<Predicate<ResourceInstance>>();
        tests.add(typeIs(criteria.getResourceType()));
        for (ResourceFilter f : criteria.getResourceFilters()) {
            tests.add(typeIs(f.getResourceType()));
            if (f.getFilterText() != null && !f.getFilterText().trim().isEmpty()) {
                tests.add(new Parser(f.getFilterText()).parse());
            }
        }
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceInstance ri : resources.values()) {
            if (tests.stream().allMatch(t -> t.test(ri))) {
                found.add(copy(ri, ri.getGuid()));
            }
        }
        return found.toArray(new ResourceInstance[0]);
    }

    /** The resources of resourceType linked to source by relationshipType, in either direction. */
    public synchronized ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType,
            String resourceType) {
        Set<ResourceInstance> found = new LinkedHashSet<ResourceInstance>();
        for (String[] r : relationships) {
            if (relationshipType == null || relationshipType.equals(r[0])) {
                String other = r[1].equals(source.getGuid()) ? r[2] : r[2].equals(source.getGuid()) ? r[1] : null;
                ResourceInstance ri = other == null ? null : resources.get(other);
                if (ri != null && typeIs(resourceType).test(ri)) {
                    found.add(copy(ri, other));
                }
            }
        }
        return found.toArray(new ResourceInstance[0]);
    }

    public synchronized RelationshipInstance[] getRelationships(String relationshipType, String sourceType,
            String targetType) {
        List<RelationshipInstance> found = new ArrayList<RelationshipInstance>();
        for (String[] r : relationships) {
            ResourceInstance source = resources.get(r[1]);
            ResourceInstance target = resources.get(r[2]);
            if ((relationshipType == null || relationshipType.equals(r[0])) && typeIs(sourceType).test(source)
                    && typeIs(targetType).test(target)) {
                RelationshipInstance ri = new RelationshipInstance(null, r[0]);
                ri.setSourceReference(reference(source));
                ri.setTargetReference(reference(target));
                found.add(ri);
            }
        }
        return found.toArray(new RelationshipInstance[0]);
    }

    /** Adds a copy; a resource without GUID gets one, and every resource gets a Guid and an OID property. */
    public synchronized void addResource(ResourceInstance resource) throws ResourceCachingException {
        String guid = resource.getGuid() != null ? resource.getGuid() : UUID.randomUUID().toString();
        if (resources.containsKey(guid)) {
            throw new ResourceCachingException("resource " + guid + " exists");
        }
        ResourceInstance ri = copy(resource, guid);
        try {
            if (ri.getProperty("Guid") == null) {
                ri.setProperty(new Property("Guid", guid, 1));
            }
            if (ri.getProperty("OID") == null) {
                ri.setProperty(new Property("OID", String.valueOf(nextOid), 1));
            }
            nextOid = Math.max(nextOid, Long.parseLong(ri.getProperty("OID").getValue()) + 1);
        } catch (ResourceCollectionException | NumberFormatException e) {
            throw new ResourceCachingException("bad resource " + guid, e);
        }
        resources.put(guid, ri);
    }

    public synchronized void changeResource(ResourceInstance resource) throws ResourceCachingException {
        if (!resources.containsKey(resource.getGuid())) {
            throw new ResourceCachingException("no resource " + resource.getGuid());
        }
        ResourceInstance ri = copy(resources.get(resource.getGuid()), resource.getGuid());
        for (Property p : resource.getProperties()) {
            ri.setProperty(p);
        }
        resources.put(resource.getGuid(), ri);
    }

    /** Removes the resource and its relationships. */
    public synchronized void removeResource(ResourceReference reference) throws ResourceCachingException {
        if (resources.remove(reference.getGuid()) == null) {
            throw new ResourceCachingException("no resource " + reference.getGuid());
        }
        relationships.removeIf(r -> r[1].equals(reference.getGuid()) || r[2].equals(reference.getGuid()));
    }

    /** Adds the collection's relationships, and removes those marked as not existing. */
    public synchronized void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException {
        for (RelationshipInstance r : collection.getRelationshipInstances()) {
            String type = r.getRelationshipType();
            String source = r.getSourceReference().getGuid();
            String target = r.getTargetReference().getGuid();
            relationships.removeIf(x -> x[0].equals(type) && x[1].equals(source) && x[2].equals(target));
            if (r.getExistence()) {
                if (!resources.containsKey(source) || !resources.containsKey(target)) {
                    throw new ResourceCachingException("no resource at an end of " + type);
                }
                relationships.add(new String[] { type, source, target });
            }
        }
    }

    /** The stored resource whose OID property is oid, or null. */
    synchronized ResourceInstance findByOid(long oid) {
        for (ResourceInstance ri : resources.values()) {
            if (String.valueOf(oid).equals(ri.getProperty("OID").getValue())) {
                return copy(ri, ri.getGuid());
            }
        }
        return null;
    }

    private static Predicate<ResourceInstance> typeIs(String type) {
        return ri -> ri != null && (type == null || type.equals(ri.getResourceType()));
    }

    private static ResourceReference reference(ResourceInstance ri) {
        return new ResourceReference(ri.getResourceName(), ri.getGuid(), ri.getResourceType());
    }

    private static ResourceInstance copy(ResourceInstance ri, String guid) {
        ResourceInstance c = new ResourceInstance(ri.getResourceName(), guid, ri.getResourceType());
        for (Property p : ri.getProperties()) {
            c.setProperty(p);
        }
        return c;
    }

    /** Recursive descent over the filter text: or := and (OR and)*; and := term (AND term)*. */
    private static final class Parser {
        private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|=|'[^']*'|[^\\s()=']+)");
        private final List<String> tokens = new ArrayList<String>();
        private final String text;
        private int pos;

        Parser(String text) throws ResourceCachingException {
            this.text = text;
            Matcher m = TOKEN.matcher(text);
            int end = 0;
            while (m.find() && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (!text.substring(end).trim().isEmpty()) {
                throw error();
            }
        }

        Predicate<ResourceInstance> parse() throws ResourceCachingException {
            Predicate<ResourceInstance> p = or();
            if (pos != tokens.size()) {
                throw error();
            }
            return p;
        }

        private Predicate<ResourceInstance> or() throws ResourceCachingException {
            Predicate<ResourceInstance> p = and();
            while (next("OR")) {
                p = p.or(and());
            }
            return p;
        }

        private Predicate<ResourceInstance> and() throws ResourceCachingException {
            Predicate<ResourceInstance> p = term();
            while (next("AND")) {
                p = p.and(term());
            }
            return p;
        }

        private Predicate<ResourceInstance> term() throws ResourceCachingException {
            if (next("(")) {
                Predicate<ResourceInstance> p = or();
                if (!next(")")) {
                    throw error();
                }
                return p;
            }
            String name = take();
            String op = take().toLowerCase();
            String value = take();
            if (!value.startsWith("'") || name.startsWith("'") || "()".contains(name)) {
                throw error();
            }
            String v = value.substring(1, value.length() - 1);
            switch (op) {
            case "=": // the property's (first) value equals v
                return ri -> ri.getProperty(name) != null && v.equals(ri.getProperty(name).getValue());
            case "contains": // a value holds v as a substring
                return ri -> ri.getProperty(name) != null
                    && Arrays.asList(ri.getProperty(name).getValues()).stream().anyMatch(x -> x != null && x.contains(v));
            case "array-contains": // one of the values equals v
                return ri -> ri.getProperty(name) != null && Arrays.asList(ri.getProperty(name).getValues()).contains(v);
            default:
                throw error();
            }
        }

        private boolean next(String token) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private String take() throws ResourceCachingException {
            if (pos >= tokens.size()) {
                throw error();
            }
            return tokens.get(pos++);
        }

        private ResourceCachingException error() {
            return new ResourceCachingException("bad filter: " + text);
        }
    }
}
