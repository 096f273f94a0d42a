// Stand-in for the registry that binds to the storage server's remote services (outside code not available here).
package com.tivoli.sanmgmt.middleware.data;

import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;

public final class ServiceRegistry {

    private ServiceRegistry() {
    }

    public static Object bind(String ip, int port, String serviceName, Class<?> serviceInterface,
            UserSecurityContext context, long timeout, boolean retry)
            throws TPCServerException, TPCRemoteException {
        throw new UnsupportedOperationException("not yet");
    }

    public static Object bind(String ip, int port, String serviceName, Class<?> serviceInterface,
            UserSecurityContext context) throws TPCServerException, TPCRemoteException {
        throw new UnsupportedOperationException("not yet");
    }
}
