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
import com.ibm.usmi.services.task.IActivationContext;
import com.ibm.usmi.services.task.ITaskService;

import host.server.StorageServer;
import host.services.CredentialStore;
import host.services.DeviceTypeService;
import host.services.DiscoveryServices;
import host.services.ElementService;
import host.services.JobService;
import host.services.JpaServices;
import host.services.ResourceCache;
import host.services.TaskService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Host {

    private static Framework framework;
    private static DataSourceActivator activator;
    private static StorageServer storageServer;
    /** System properties start set, with the values they had before (null: none). */
    private static final Map<String, String> savedProperties = new HashMap<String, String>();

    public static synchronized void start() throws Exception {
        if (framework != null) {
            return;
        }
        File tpcHome = copyFresh("stubs/tpc-home", "tpc-home");
        setProperty("TPC_HOME", tpcHome.getAbsolutePath());
        setProperty("twg.directory.root", copyFresh("stubs/host-root", "host-root").getAbsolutePath());
        setProperty("derby.stream.error.file", new File(dir(), "derby.log").getAbsolutePath());
        storageServer = StorageServer.start(tpcHome, new File("stubs/tpcdb.sql"),
            new File("stubs/storage-network.properties"));
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", dir() + "/osgi");
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        CredentialStore cts = new CredentialStore();
        ResourceCache cache = new ResourceCache("/inventory.txt", cts);
        register(IManageableElementService.class, new ElementService(cache));
        register(ResourceCachingService.class, cache);
        register(ICTS.class, cts);
        register(IExtendedDiscoveryService.class, new DiscoveryServices.ExtendedDiscovery());
        register(IDiscoveryService.class, new DiscoveryServices.Discovery());
        register(ITaskService.class, new TaskService(cache));
        register(IJobService.class, new JobService());
        register(IJPAServices.class, JpaServices.start(new File("stubs/hostdb.sql")));
        register(ISCDeviceService.class, new DeviceTypeService());
        activator = new DataSourceActivator();
        activator.start(framework.getBundleContext());
    }

    public static synchronized void stop() throws Exception {
        if (framework != null) {
            activator.stop(framework.getBundleContext());
            framework.stop();
            framework.waitForStop(10000);
            framework = null;
            activator = null;
        }
        JpaServices.stop();
        if (storageServer != null) {
            storageServer.stop();
            storageServer = null;
        }
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProperties.clear();
    }

    /** Sets a system property until stop. */
    private static void setProperty(String name, String value) {
        if (!savedProperties.containsKey(name)) {
            savedProperties.put(name, System.getProperty(name));
        }
        System.setProperty(name, value);
    }

    /** Copies the sample folder (under the project) to a fresh folder of that name under dir(). */
    private static File copyFresh(String sample, String name) throws Exception {
        Path from = Paths.get(sample);
        Path to = Paths.get(dir(), name);
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(to.getParent());
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        return to.toFile();
    }

    /** The context of a host task, as addDataSource needs it: it prints the progress. */
    public static IActivationContext context() {
        return (category, percent) -> System.out.println("progress " + category + ": " + percent + "%");
    }

    /** The folder that runs write to: target/, or the build's folder that the tests name. */
    public static String dir() {
        return System.getProperty("host.dir", "target");
    }

    /** Registers impl under the interface's name. */
    private static void register(Class<?> type, Object impl) {
        framework.getBundleContext().registerService(type.getName(), impl, null);
    }
}
