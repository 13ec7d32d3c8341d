package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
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

    /** The stand-in of the running test class over plain HTTP. */
    public static MPSService service() {
        return service("HTTP", server.getPort());
    }
}
