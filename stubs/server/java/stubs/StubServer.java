package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Stand-in for the servers the app talks to and that can't be had here (the portal API, the traffic
 * gateway, the certificate authority): one HTTP server on 127.0.0.1, at the address of the server
 * setting (system property runonce.server, default http://127.0.0.1:18080). Each stand-in registers
 * its paths below and computes its answers from the request.
 */
public final class StubServer {

    private static HttpServer server;

    private StubServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("runonce.server", "http://127.0.0.1:18080"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        PortalStub.register(server);
        GatewayStub.register(server);
        CaStub.register(server);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on " + server.getAddress());
    }
}
