package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import standins.XmlServiceStandIn;

/**
 * Base of the tests that run transactions against the stand-in XML service on this machine: one
 * plain HTTP stand-in per test class, and what a caller builds to reach it.
 */
public abstract class StandInSupport {
    public static final String PN_PATH = "/scripts/wpnbr.dll";
    public static final String INTEGRATED_PN_PATH = "/scripts/CtxIntegrated/wpnbr.dll";
    public static final String ADMIN_PATH = "/scripts/ctxadmin/ctxadmin.dll";

    /** The stand-in of the running test class. */
    protected static XmlServiceStandIn server;

    @BeforeAll
    protected static void startStandIn() throws Exception {
        server = new XmlServiceStandIn(0, false);
        server.start();
    }

    @AfterAll
    protected static void stopStandIn() {
        server.stop();
    }

    public static IOConfig ioConfig(boolean pooling, int poolSize) {
        return new IOConfig(5000, 3, pooling, poolSize, new StaticEnvironmentAdaptor());
    }

    public static MPSConnectionConfig connection(String transport, int port, int sslRelayPort) {
        return new MPSConnectionConfig(transport, "localhost", port, PN_PATH, INTEGRATED_PN_PATH,
                ADMIN_PATH, sslRelayPort, false);
    }

    public static MPSService service(String transport, int port) {
        return new MPSService(connection(transport, port, 0));
    }

    /**
     * A server on this machine that answers every request with this one NFuse reply, for replies
     * the stand-in's data never gives. The caller stops it.
     */
    public static HttpServer answering(String reply) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><NFuseProtocol version=\"5.4\">" + reply
                + "</NFuseProtocol>").getBytes(StandardCharsets.UTF_8);
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        s.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        return s;
    }

    /** The stand-in of the running test class over plain HTTP. */
    public static MPSService service() {
        return service("HTTP", server.getPort());
    }
}
