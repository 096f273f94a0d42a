// Stand-in for the registry that binds to the storage server's remote services (outside code not
// available here). Storage servers of this JVM register under their address and port.
package com.tivoli.sanmgmt.middleware.data;

import com.ibm.tpc.common.api.TPCMessage;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCRuntimeException;
import com.ibm.tpc.common.api.TPCServerException;

import host.server.StorageServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {

    private static final Map<String, StorageServer> SERVERS = new ConcurrentHashMap<String, StorageServer>();

    private ServiceRegistry() {
    }

    /** The timeout and retry flag do not matter in one JVM. */
    public static Object bind(String ip, int port, String serviceName, Class<?> serviceInterface,
            UserSecurityContext context, long timeout, boolean retry)
            throws TPCServerException, TPCRemoteException {
        return bind(ip, port, serviceName, serviceInterface, context);
    }

    /** The server's service, or null when it refuses the user and password. */
    public static Object bind(String ip, int port, String serviceName, Class<?> serviceInterface,
            UserSecurityContext context) throws TPCServerException, TPCRemoteException {
        StorageServer server = SERVERS.get(key(ip, port));
        if (server == null) {
            throw new TPCRemoteException(new TPCMessage("Connection refused: no server at " + ip + ":" + port,
                new String[] { ip, String.valueOf(port) }));
        }
        if (!server.accepts(context.user(), context.password())) {
            return null;
        }
        Object service = server.service(serviceName);
        if (!serviceInterface.isInstance(service)) {
            throw new TPCServerException(new TPCMessage("No such service: " + serviceName, new String[] { serviceName }));
        }
        // Like a remote stub, it calls whichever server runs at the address at the time of the call.
        String key = key(ip, port);
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
            (proxy, method, args) -> {
                StorageServer now = SERVERS.get(key);
                if (now == null) {
                    TPCMessage msg = new TPCMessage("Connection refused: no server at " + key,
                        new String[] { ip, String.valueOf(port) });
                    throw Arrays.asList(method.getExceptionTypes()).contains(TPCRemoteException.class)
                        ? new TPCRemoteException(msg) : new TPCRuntimeException(msg.toString());
                }
                try {
                    return method.invoke(now.service(serviceName), args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    public static void register(String ip, int port, StorageServer server) throws TPCRemoteException {
        SERVERS.put(key(ip, port), server);
    }

    public static void unregister(String ip, int port) throws TPCRemoteException {
        SERVERS.remove(key(ip, port));
    }

    private static String key(String ip, int port) throws TPCRemoteException {
        try {
            return InetAddress.getByName(ip).getHostAddress() + ":" + port;
        } catch (UnknownHostException e) {
            throw new TPCRemoteException(new TPCMessage("Unknown host " + ip, new String[] { ip }));
        }
    }
}
