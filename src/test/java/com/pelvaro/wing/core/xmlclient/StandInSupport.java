package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;

/**
 * What a caller builds to run transactions against the stand-in XML service on this machine.
 */
public class StandInSupport {
    public static final String PN_PATH = "/scripts/wpnbr.dll";
    public static final String INTEGRATED_PN_PATH = "/scripts/CtxIntegrated/wpnbr.dll";
    public static final String ADMIN_PATH = "/scripts/ctxadmin/ctxadmin.dll";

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
}
