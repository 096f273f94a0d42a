// Host example: stands in for the systems-management host that loads the plug-in. It starts an
// Equinox framework, registers the host service stand-ins and starts DataSourceActivator.
package host;

import com.ibm.director.services.etpc.datasource.common.DataSourceActivator;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Host {

    private static Framework framework;
    private static DataSourceActivator activator;

    public static synchronized void start() throws Exception {
        if (framework != null) {
            return;
        }
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", dir() + "/osgi");
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        for (String name : SERVICES) {
            register(Class.forName(name), null);
        }
        activator = new DataSourceActivator();
        activator.start(framework.getBundleContext());
    }

    public static synchronized void stop() throws Exception {
        if (framework == null) {
            return;
        }
        activator.stop(framework.getBundleContext());
        framework.stop();
        framework.waitForStop(10000);
        framework = null;
        activator = null;
    }

    /** The folder that runs write to: target/, or the build's folder that the tests name. */
    public static String dir() {
        return System.getProperty("host.dir", "target");
    }

    private static final String[] SERVICES = {
        "com.ibm.usmi.services.manageableelement.IManageableElementService",
        "com.ibm.sysmgmt.resource.caching.ResourceCachingService",
        "com.ibm.usmi.server.security.cts.services.ICTS",
        "com.ibm.usmi.services.discovery.IExtendedDiscoveryService",
        "com.ibm.usmi.services.discovery.IDiscoveryService",
        "com.ibm.usmi.services.task.ITaskService",
        "com.ibm.usmi.services.scheduler.IJobService",
        "com.ibm.sysmgmt.persistence.jpa.services.IJPAServices",
        "com.ibm.director.tpc.service.ISCDeviceService",
    };

    /** Registers impl under the interface; a null impl registers a service not written yet. */
    private static void register(Class<?> type, Object impl) {
        if (impl == null) {
            impl = Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                            : type.getSimpleName();
                    }
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
                });
        }
        framework.getBundleContext().registerService(type.getName(), impl, null);
    }
}
