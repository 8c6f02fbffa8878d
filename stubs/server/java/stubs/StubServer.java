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

    /**
     * The running server, kept in the system properties so that every class loader sees it: each
     * Robolectric sandbox (legacy or native graphics) loads its own StubServer and stand-ins.
     */
    private static final String RUNNING = "stubs.server";

    private StubServer() {
    }

    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && server == running) {
            return;
        }
        if (running instanceof HttpServer) {
            // another sandbox's stand-ins hold the port: this sandbox's take it over
            ((HttpServer) running).stop(0);
        }
        URI uri = URI.create(System.getProperty("runonce.server", "http://127.0.0.1:18080"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        PortalStub.register(server);
        GatewayStub.register(server);
        CaStub.register(server);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on " + server.getAddress());
    }
}
