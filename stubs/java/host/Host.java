// Host example: stands in for the systems-management host that loads the plug-in. It starts an
// Equinox framework, registers the host service stand-ins and starts DataSourceActivator.
package host;

import com.ibm.director.services.etpc.datasource.common.DataSourceActivator;
import com.ibm.director.tpc.service.ISCDeviceService;
import com.ibm.sysmgmt.persistence.jpa.services.IJPAServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.scheduler.IJobService;
import com.ibm.usmi.services.task.ITaskService;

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
        register(IManageableElementService.class, null);
        register(ResourceCachingService.class, null);
        register(ICTS.class, null);
        register(IExtendedDiscoveryService.class, null);
        register(IDiscoveryService.class, null);
        register(ITaskService.class, null);
        register(IJobService.class, null);
        register(IJPAServices.class, null);
        register(ISCDeviceService.class, null);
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
