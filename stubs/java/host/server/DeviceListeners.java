// Storage server stand-in: the devices' SSH ports and the CIM agents' ports. A listener on port 22
// of each device address (and on each agent's address and port) accepts connections and closes
// them, so the plug-in's reachability check passes; nothing else.
package host.server;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

final class DeviceListeners implements Closeable {

    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

    DeviceListeners(Collection<String> addresses, int port) throws IOException {
        try {
            for (String address : new LinkedHashSet<String>(addresses)) {
                add(address, port);
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /** Listens on one more address and port. */
    void add(String address, int port) throws IOException {
        try {
            ServerSocket socket = new ServerSocket();
            sockets.add(socket);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
            Thread t = new Thread(() -> accept(socket), "device " + address + ":" + port);
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new IOException("Cannot listen on " + address + ":" + port + ": " + e.getMessage(), e);
        }
    }

    private static void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket connection = socket.accept()) {
                // accepted: closed right away
            } catch (IOException e) {
                // closed, or the peer went away
            }
        }
    }

    public void close() {
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
