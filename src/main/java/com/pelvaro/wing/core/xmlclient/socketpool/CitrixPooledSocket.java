package com.pelvaro.wing.core.xmlclient.socketpool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A pooled connection: wraps the real socket, and keeps its identity (and its streams) when the
 * pool swaps a new connection in. Closing it hands it back to the pool; kill closes it for good.
 */
class CitrixPooledSocket extends Socket
{
    private SocketPool pool;
    private Socket socket;
    private SocketKey key;
    private CitrixInputStream in;
    private CitrixOutputStream out;

    /**
     * A null socket means no connection could be made for the key, so it is an IOException.
     */
    CitrixPooledSocket(SocketPool pool, Socket socket, SocketKey key) throws IOException
    {
        if (socket == null)
            throw new IOException("No connection for " + key);
        this.pool = pool;
        this.socket = socket;
        this.key = key;
        this.in = new CitrixInputStream(pool, this, socket.getInputStream());
        this.out = new CitrixOutputStream(pool, this, socket.getOutputStream());
    }

    public InputStream getInputStream()
    {
        return in;
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    /**
     * Hands the socket back to its pool. Once the pool is disposed there is nothing to hand it
     * back to, so the connection is closed instead.
     */
    public void close() throws IOException
    {
        try
        {
            pool.returnSocket(this);
        }
        catch (IllegalStateException e)
        {
            kill();
        }
    }

    /**
     * Closes the wrapped connection.
     */
    void kill() throws IOException
    {
        socket.close();
    }

    /**
     * Takes over a new connection; the streams keep their identity and read and write on it.
     */
    void merge(Socket newSocket) throws IOException
    {
        if (newSocket == null)
            throw new IOException("No connection for " + key);
        InputStream newIn = newSocket.getInputStream();
        OutputStream newOut = newSocket.getOutputStream();
        socket = newSocket;
        in.merge(newIn);
        out.merge(newOut);
    }

    void validate() throws IOException
    {
        in.validate();
    }

    public void setSoTimeout(int timeout) throws SocketException
    {
        socket.setSoTimeout(timeout);
    }

    public String toString()
    {
        return "CitrixPooledSocket[" + socket + "]";
    }
}
