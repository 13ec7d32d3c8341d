/*
 * Hands out client sockets keyed by host, port and, for SSL or proxied routes, connection model
 * and proxy, reusing idle sockets where it can. A caller asks through getSocket, getSslSocket or
 * getMultiplexedSslSocket, which build the matching key and share getSocketFromKey. That method
 * takes a ready socket for the key or opens a new one, then records it in socketsOut until
 * returnSocket or destroySocket removes it. Each change to the ready or checked-out sets is
 * reported to the SocketPoolManager as a count. grow and shrink add or remove idle sockets per
 * key. Once dispose clears the manager, every entry point throws IllegalStateException.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.MessageType;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

class SocketPool
{
    int minimumPool = 0;
    private Pooltable socketsReady = new Pooltable(100, 0.5F); // values are Sockets
    /**
     * Holds only checked-out sockets; returnSocket, replaceSocket and destroySocket depend on it
     * to find a socket's key again.
     */
    Hashtable socketsOut = new Hashtable(100, 0.5F); // keys are Sockets, values are SocketKeys
    /**
     * A non-null manager is what marks the pool as alive; dispose sets it to null.
     */
    private SocketPoolManager manager;
    private SocketFactory factory = null;
    /**
     * Read once when the class loads, so enabling the SocketPool trace later has no effect on this
     * class.
     */
    private static final boolean SOCKET_POOL_TRACING_ENABLED = Trace.enabled("SocketPool");
    private int socketTimeoutMillis;

    public SocketPool(SocketFactory pSocketFactory, int pMinimumPool, int pSocketTimeoutMillis)
    {
        this.factory = pSocketFactory;
        this.minimumPool = pMinimumPool;
        this.manager = new SocketPoolManager(this);
        this.socketTimeoutMillis = pSocketTimeoutMillis;
    }

    Socket getSocket(String pHost, int pPortNo) throws UnknownHostException, IOException
    {
        alive();
        trace("getSocket: host=" + pHost + ", port=" + pPortNo);
        SocketKey key = new SocketKey(pHost, pPortNo);
        return getSocketFromKey(key);
    }

    Socket getSslSocket(String pHost, int pPortNo, ConnectionModel pModel) throws UnknownHostException, IOException, SslException
    {
        alive();
        trace("getSslSocket: host=" + pHost + ", port=" + pPortNo + ", model=" + pModel);
        SslSocketKey key = new SslSocketKey(pHost, pPortNo, pModel);
        return getSocketFromKey(key);
    }

    Socket getMultiplexedSslSocket(String pProxy, int pProxyPort, String pHost, int pPortNo, ConnectionModel pModel) throws UnknownHostException, IOException, Socks5Exception, SslException
    {
        alive();
        trace("getMultiplexedSslSocket: Request for mpx socket to " + pHost + ":" + pPortNo + " via " + pProxy + ":" + pProxyPort + ", model=" + pModel);
        MultiplexedSslSocketKey key = new MultiplexedSslSocketKey(pProxy, pProxyPort, pHost, pPortNo, pModel);
        return getSocketFromKey(key);
    }

    /**
     * Takes the socket out of socketsOut and lets its key decide what happens next: with a key it
     * goes back into the ready pool, without one it is killed.
     */
    synchronized void returnSocket(CitrixPooledSocket pSocket) throws IOException
    {
        alive();
        trace("returnSocket: " + pSocket);
        SocketKey socketKey = (SocketKey) this.socketsOut.remove(pSocket);
        this.manager.recordOut(socketKey, -1);
        if (socketKey != null)
        {
            trace("returnSocket: Socket being returned to the pool has key " + socketKey);
            this.socketsReady.put(socketKey, pSocket);
            this.manager.recordPooled(socketKey, 1);
        }
        else
        {
            trace("returnSocket: Failed to identify key for socket " + pSocket);
            pSocket.kill();
        }
    }

    /**
     * The new socket is opened before the old one is killed, so a failed connect leaves pSocket as
     * it was and the IOException reaches the caller. If pSocket is not checked out, its key is
     * null and createSocketFromKey throws IllegalArgumentException. The socket stays in socketsOut
     * under the same key, and merge moves the new connection into the existing wrapper.
     */
    public synchronized void replaceSocket(CitrixPooledSocket pSocket) throws IOException
    {
        alive();
        trace("replaceSocket: " + pSocket);
        if (pSocket == null) {
            throw new IllegalArgumentException("socket cannot be null");
        }
        SocketKey socketKey = (SocketKey) this.socketsOut.get(pSocket);
        Socket newSocket = null;
        try
        {
            newSocket = createSocketFromKey(socketKey);
            try
            {
                trace("replaceSocket: Destroying socket from replace");
                pSocket.kill();
            }
            catch (IOException killException)
            {
                trace("replaceSocket: Swallowing IOException=", killException);
            }
            pSocket.merge(newSocket);
        }
        catch (IOException e)
        {
            trace("replaceSocket: IOException=", e);
            throw e;
        }
    }

    /**
     * The check-out from the ready pool runs under the lock. A new connection is opened outside
     * it, so a slow connect does not hold up other threads, and is registered afterwards in a
     * second locked block. Reused and new sockets both go through validate before being returned.
     */
    private Socket getSocketFromKey(SocketKey pKey) throws UnknownHostException, IOException, Socks5Exception, SslException
    {
        CitrixPooledSocket tempSocket = null;

        synchronized (this)
        {
            tempSocket = (CitrixPooledSocket) this.socketsReady.remove(pKey);
            if (tempSocket != null)
            {
                this.manager.recordPooled(pKey, -1);
                this.socketsOut.put(tempSocket, pKey);
                this.manager.recordOut(pKey, 1);
            }
        }
        if (tempSocket == null)
        {
            trace("getSocketFromKey: No socket available in pool " + pKey);
            tempSocket = new CitrixPooledSocket(this, createSocketFromKey(pKey), pKey);
            trace("getSocketFromKey: Created brand new socket " + tempSocket);
            synchronized (this)
            {
                this.socketsOut.put(tempSocket, pKey);
                this.manager.recordOut(pKey, 1);
            }
        }
        tempSocket.validate();

        trace("getSocketFromKey: got " + tempSocket + " with key " + pKey);

        return tempSocket;
    }

    /**
     * The multiplexed key is tested before the SSL key, so a key that is an instance of both goes
     * to the multiplexed factory. Any other key type gets a plain local socket.
     */
    private Socket createSocketFromKey(SocketKey pKey) throws UnknownHostException, IOException, Socks5Exception, SslException
    {
        alive();
        if (pKey == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        Socket socket = null;
        if (pKey instanceof MultiplexedSslSocketKey)
        {
            socket = com.pelvaro.sdk.security.SocketFactory.createMultiplexedSslSocket(
                ((MultiplexedSslSocketKey) pKey).proxy, ((MultiplexedSslSocketKey) pKey).proxyPort, ((MultiplexedSslSocketKey) pKey).host, ((MultiplexedSslSocketKey) pKey).port, ((MultiplexedSslSocketKey) pKey).model);
        }
        else if (pKey instanceof SslSocketKey)
        {
            socket = com.pelvaro.sdk.security.SocketFactory.createSslSocket(((SslSocketKey) pKey).host, ((SslSocketKey) pKey).port, ((SslSocketKey) pKey).model);
        }
        else
        {
            socket = SocketFactory.createLocalSocket(pKey.host, pKey.port);
        }
        // The read timeout is set only on a socket that was actually created; a null result is
        // traced and returned as is.
        if (socket != null)
        {
            trace("createSocketFromKey: New socket created for " + pKey);
            socket.setSoTimeout(this.socketTimeoutMillis);
        }
        else
        {
            trace("createSocketFromKey: Could not create new socket for " + pKey);
        }
        return socket;
    }

    /**
     * Unlike returnSocket, this kills the socket even when it has no key in socketsOut.
     */
    synchronized void destroySocket(CitrixPooledSocket pSocket) throws IOException
    {
        alive();
        trace("destroySocket: " + pSocket);
        if (pSocket == null) {
            throw new IllegalArgumentException("socket cannot be null");
        }
        SocketKey socketKey = (SocketKey) this.socketsOut.remove(pSocket);
        this.manager.recordOut(socketKey, -1);
        pSocket.kill();
        trace("destroySocket: Socket key was" + socketKey);
    }

    /**
     * Each failure is traced and swallowed, so one bad connect does not stop the loop and the pool
     * may grow by less than pAmount. For example, with pAmount 3 and a failure on the second
     * attempt, two sockets are added and recordPooled runs twice. Sockets are opened outside the
     * lock.
     */
    void grow(SocketKey pKey, int pAmount)
    {
        alive();
        if (pKey == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        trace("grow: The pool needs to grow by " + pAmount + " for " + pKey);
        for (int counter = 0; counter < pAmount; counter++) {
            try
            {
                CitrixPooledSocket socket = new CitrixPooledSocket(this, createSocketFromKey(pKey), pKey);
                synchronized (this)
                {
                    this.socketsReady.put(pKey, socket);
                    this.manager.recordPooled(pKey, 1);
                }
            }
            catch (Throwable e2)
            {
                trace("grow: Swallowing Throwable=", e2);
            }
        }
    }

    /**
     * Holds the lock for each removal, including the kill. It stops as soon as the key has no
     * ready socket left, so asking to shrink by 5 when 2 are pooled removes 2.
     */
    void shrink(SocketKey pKey, int pAmount)
    {
        alive();
        if (pKey == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        trace("shrink: The pool needs to shrink by " + pAmount + " for " + pKey);
        for (int counter = 0; counter < pAmount; counter++) {
            synchronized (this)
            {
                CitrixPooledSocket socket = (CitrixPooledSocket) this.socketsReady.remove(pKey);
                if (socket != null) {
                    try
                    {
                        trace("shrink: Destroying socket for pool shrink for " + pKey);
                        socket.kill();
                    }
                    catch (IOException e)
                    {
                        trace("shrink: Swallowing IOException=", e);
                    }
                    // The count drops even when kill failed, because the socket has already left
                    // socketsReady.
                    this.manager.recordPooled(pKey, -1);
                }
                else
                {
                    return;
                }
            }
        }
    }

    void log(MessageType pType, String pMsg, Object pGroup, Throwable pEx)
    {
        this.factory.log(pType, pMsg, pGroup, pEx);
    }

    private void trace(String pMsg)
    {
        Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, SocketPool.class, pMsg);
    }

    private void trace(String pMsg, Object pParam)
    {
        Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, SocketPool.class, pMsg, pParam);
    }

    /**
     * Running it more than once does nothing, because the manager is checked before use.
     */
    public void dispose()
    {
        if (this.manager != null)
        {
            this.manager.dispose();
            this.manager = null;
        }
    }

    private boolean isAlive()
    {
        return this.manager != null;
    }

    private void alive()
    {
        if (!isAlive()) {
            throw new IllegalStateException("SocketPool used after disposal");
        }
    }

    /**
     * A pool that is garbage-collected without dispose still stops its manager.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        dispose();
    }
}
