package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.xmlclient.socketpool.SocketFactory;
import com.pelvaro.wing.core.xmlclient.socketpool.SocketIoConfig;

/**
 * Properties for XML (Wing wire protocol) client IO layer.
 */
public class IOConfig {
    private long networkTimeoutMillis;

    private int requestLimitCount;

    /**
     * Doubles as the disposal flag. Null here means disposed, so it is set only in the constructor
     * and cleared only in dispose.
     */
    private SocketFactory socketFactory;

    private StaticEnvironmentAdaptor env;

    /**
     * Constructs config for XML client IO layer.
     *
     * @param networkTimeoutMillis max wait time on network i/o in milli-second
     * @param requestLimitCount request limit count
     * @param socketPooling Set true to enable socket pooling
     * @param poolSize Size of socket pool
     * @param env static environment object
     */
    public IOConfig (long networkTimeoutMillis,
                     int  requestLimitCount,
                     boolean socketPooling,
                     int  poolSize,
                     StaticEnvironmentAdaptor env) {

        this.networkTimeoutMillis = networkTimeoutMillis;
        this.requestLimitCount = requestLimitCount;
        this.env = env;

        // The socket layer uses the same timeout as the rest of the IO layer. A factory is created
        // even when pooling is off.
        SocketIoConfig sockconfig =
            new SocketIoConfig(socketPooling, poolSize, networkTimeoutMillis);
        socketFactory = new SocketFactory(sockconfig, env);
    }

    /**
     * Get the request limit count
     *
     * @return Returns the request limit count
     */
    public int getRequestLimitCount() {
        alive();
        return requestLimitCount;
    }

    /**
     * Get the network timeout in milli-seconds
     *
     * @return Returns network timeout in milli-seconds
     */
    public long getNetworkTimeoutMillis() {
        alive();
        return networkTimeoutMillis;
    }

    /**
     * Get the socket factory used by the network layer for TCP connections.
     * @return the socket factory
     */
    public SocketFactory getSocketFactory() {
        alive();
        return socketFactory;
    }

    /*
     * Just to get to the logger.
     */
    public StaticEnvironmentAdaptor getStaticEnvironmentAdaptor() {
        alive();
        return env;
    }

    /**
     * A second call, including the one from finalize, finds socketFactory null and does nothing.
     * After the first call every getter throws IllegalStateException.
     */
    public void dispose() {
        if (socketFactory != null) {
            socketFactory.dispose();
            socketFactory = null;
        }
    }

    private boolean isAlive() {
        return socketFactory != null;
    }

    private void alive() {
        if (!isAlive()) {
            throw new IllegalStateException("IOConfig used after disposal");
        }
    }

    protected void finalize() throws Throwable {
        dispose();
    }
}
