// Stand-in for the host's credential store (ICTS): auth registries bound to target services,
// identities holding credentials, and source-to-target identity mappings, in memory.
package host.services;

import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps registries, target bindings, identities and mappings in insertion-ordered maps, under ids
 * drawn from one counter shared by all kinds, so a first savePassword gives registry1, identity2,
 * identity3 and mapping4. savePassword chains the other calls: it creates a registry bound to the
 * service, then two identities sharing one PasswordCredential, and maps any_authenticated_user to
 * the given user in context DEFAULT. Lookup and removal by id go through need, which throws
 * CTSException for an unknown id. getMapping matches the source principal, service and context
 * exactly. Every public method of the store is synchronized on it.
 */
public class CredentialStore implements ICTS {

    private final Map<String, Registry> registries = new LinkedHashMap<String, Registry>();
    /** {target service, registry id} bindings. */
    private final List<String[]> bindings = new ArrayList<String[]>();
    private final Map<String, Identity> identities = new LinkedHashMap<String, Identity>();
    private final Map<String, Mapping> mappings = new LinkedHashMap<String, Mapping>();
    private long next = 1;

    /** Stores a password for the target service as the host's callers do: any authenticated user maps to user. */
    public synchronized void savePassword(String targetService, String user, char[] password) throws CTSException {
        String registry = addAuthRegistry(targetService, password, "localOS_auth_registry");
        associateTargetServiceToAuthRegistry(targetService, registry, true);
        PasswordCredential credential = new PasswordCredential(password);
        addMapping(getIdentityById(addIdentity("any_authenticated_user", credential, registry)),
            getIdentityById(addIdentity(user, credential, registry)), targetService, "DEFAULT");
    }

    public synchronized String addAuthRegistry(String name, char[] password, String registryType) throws CTSException {
        if (name == null || registryType == null) {
            throw new CTSException("an auth registry needs a name and a type");
        }
        String id = "registry" + next++;
        registries.put(id, new Registry(id));
        return id;
    }

    public synchronized void associateTargetServiceToAuthRegistry(String targetService, String registryId,
            boolean isDefault) throws CTSException {
        need(registries, registryId);
        bindings.add(new String[] { targetService, registryId });
    }

    public synchronized List<IAuthRegistry> getAllAuthRegistriesByTargetService(String targetService) {
        List<IAuthRegistry> found = new ArrayList<IAuthRegistry>();
        for (String[] b : bindings) {
            if (b[0].equals(targetService)) {
                found.add(registries.get(b[1]));
            }
        }
        return found;
    }

    public synchronized void removeAuthRegistry(String registryId) throws CTSException {
        need(registries, registryId);
        registries.remove(registryId);
        bindings.removeIf(b -> b[1].equals(registryId));
    }

    public synchronized String addIdentity(String userPrincipal, ICredential credential, String registryId)
            throws CTSException {
        need(registries, registryId);
        if (userPrincipal == null || credential == null) {
            throw new CTSException("an identity needs a user and a credential");
        }
        String id = "identity" + next++;
        identities.put(id, new Identity(id, userPrincipal, credential));
        return id;
    }

    public synchronized IIdentity getIdentityById(String identityId) throws CTSException {
        return need(identities, identityId);
    }

    public synchronized void removeIdentity(String identityId) throws CTSException {
        identities.remove(need(identities, identityId).id);
    }

    public synchronized String addMapping(IIdentity source, IIdentity target, String targetService, String context)
            throws CTSException {
        need(identities, source.getIdentityId());
        need(identities, target.getIdentityId());
        String id = "mapping" + next++;
        mappings.put(id, new Mapping(id, source, target, targetService, context));
        return id;
    }

    public synchronized List<IMapping> getMapping(String sourceUserPrincipal, String targetService, String context) {
        List<IMapping> found = new ArrayList<IMapping>();
        for (Mapping m : mappings.values()) {
            if (m.source.getUserPrincipal().equals(sourceUserPrincipal) && m.targetService.equals(targetService)
                    && m.context.equals(context)) {
                found.add(m);
            }
        }
        return found;
    }

    public synchronized void removeMapping(String mappingId) throws CTSException {
        mappings.remove(need(mappings, mappingId).id);
    }

    private static <T> T need(Map<String, T> map, String id) throws CTSException {
        T t = map.get(id);
        if (t == null) {
            throw new CTSException("no entry " + id);
        }
        return t;
    }

    private static final class Registry implements IAuthRegistry {
        private final String id;

        Registry(String id) {
            this.id = id;
        }

        public String getRegistryId() {
            return id;
        }
    }

    private static final class Identity implements IIdentity {
        private final String id;
        private final String user;
        private final ICredential credential;

        Identity(String id, String user, ICredential credential) {
            this.id = id;
            this.user = user;
            this.credential = credential;
        }

        public String getIdentityId() {
            return id;
        }

        public String getUserPrincipal() {
            return user;
        }

        public ICredential getCredential() {
            return credential;
        }
    }

    private static final class Mapping implements IMapping {
        private final String id;
        private final IIdentity source;
        private final IIdentity target;
        private final String targetService;
        private final String context;

        Mapping(String id, IIdentity source, IIdentity target, String targetService, String context) {
            this.id = id;
            this.source = source;
            this.target = target;
            this.targetService = targetService;
            this.context = context;
        }

        public String getMappingId() {
            return id;
        }

        public IIdentity getSourceUserIdentity() {
            return source;
        }

        public IIdentity getTargetUserIdentity() {
            return target;
        }
    }
}
