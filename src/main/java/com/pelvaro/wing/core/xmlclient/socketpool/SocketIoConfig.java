/*
 * Read-only holder for the three settings SocketFactory reads when it is built: whether to pool
 * sockets, the pool size, and the socket read timeout in milliseconds.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

/**
 * Holds the Socket IO configuration parameters
 */
public class SocketIoConfig
{
    private boolean socketPooling;
    private int numberOfPooledSockets;
    /**
     * Kept as a long, but SocketFactory narrows it to int before use.
     */
    private long socketTimeoutMillis;
    
    public SocketIoConfig(boolean socketPooling, int numberOfPooledSockets,
        long socketTimeoutMillis)
    {
        this.socketPooling = socketPooling;        
        this.numberOfPooledSockets = numberOfPooledSockets;        
        this.socketTimeoutMillis = socketTimeoutMillis;        
    }

    public boolean getSocketPooling()
    {
        return socketPooling;
    }
    public int getNumberOfPooledSockets()
    {
        return numberOfPooledSockets;
    }
    public long getSocketTimeoutMillis()
    {
        return socketTimeoutMillis;
    }
}
