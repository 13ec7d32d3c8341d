/*
 * Wraps the input side of a pooled socket in a buffered stream. When a read fails, it asks the
 * socket pool to replace that socket and then rethrows the failure. merge swaps in a new native
 * stream, and validate drains stale bytes and replaces the socket when draining fails, retrying a
 * bounded number of times.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.wi.util.Trace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class CitrixInputStream extends InputStream
{
    private CitrixPooledSocket socket = null;
    private BufferedInputStream in = null;
    private SocketPool socketPool;
    private static final boolean SOCKET_POOL_TRACING_ENABLED = Trace.enabled("SocketPool");
    
    /**
     * Bounds validate: because the check is nTries > 2, the socket is replaced up to three times
     * and the fourth consecutive failure is thrown.
     */
    private static final int N_NEW_SOCKET_RETRIES = 2;
    
	public CitrixInputStream(SocketPool socketPool, CitrixPooledSocket usedSocket, InputStream nativeInputStream)
	{
	    this.socket = usedSocket;
		this.in = new BufferedInputStream(nativeInputStream);
		this.socketPool = socketPool;
	}
	
	public int read() throws IOException
	{
		int c = 0;
		try
		{
		    c = in.read();
		}
		catch (IOException e)
		{
			trace("read: IOException=", e);
			// The read is not retried; the caller still gets the exception, but the pool has
			// already been asked for a fresh socket.
			socketPool.replaceSocket(socket);
			throw e;
		}
		return c;
	}

	public int read(byte[] b) throws IOException
	{
		int nb = 0;
		try
		{
			nb = in.read(b);
		}
		catch (IOException e)
		{
			trace("read: IOException=", e);
			socketPool.replaceSocket(socket);
			throw e;
		}
		return nb;
	}

	public int read(byte[] b, int off, int length) throws IOException
	{
		int nb = 0;
		try
		{
			nb = in.read(b, off, length);
		}
		catch (IOException e)
		{
			trace("read: IOException=", e);
			socketPool.replaceSocket(socket);
			throw e;
		}
		return nb;
	}
	
	/**
	 * skip, available and close pass straight through and do not trigger socket replacement on
	 * failure.
	 */
	public long skip(long n) throws IOException
	{
		return in.skip(n);
	}

	public int available() throws IOException
	{
		return in.available();
	}
	
	public void close() throws IOException
	{
		in.close();
	}

	public synchronized void mark(int readlimit)
	{
		// Not supported
	}

	public synchronized void reset() throws IOException
	{
		// Marks are not supported, so reset always fails, consistent with markSupported returning
		// false.
		throw new IOException();
	}
	
	public boolean markSupported()
	{
		return false;
	}
	
	void merge(InputStream nativeInputStream)
	{
		// A new buffer is created, so any bytes still buffered from the previous stream are
		// discarded.
		this.in = new BufferedInputStream(nativeInputStream);
	}

	synchronized void validate() throws IOException
	{
	    trace("Validating socket.");
		boolean bSocketIsValidated = false;
		int nTries = 0;
		while (!bSocketIsValidated)
		{
			try
			{
				// Assumed valid up front; only a thrown IOException clears it and repeats the
				// loop.
				bSocketIsValidated = true;

				// Discard any stale bytes already waiting on the socket.
				int bytesAvailable = in.available();
				if (bytesAvailable != 0)
					in.skip(bytesAvailable);
				trace("Socket valid.");
			}
			catch (IOException e)
			{
				// Server disconnected, replace the socket.
				bSocketIsValidated = false;
				trace("Socket invalid.");
				if (nTries > N_NEW_SOCKET_RETRIES)
					throw e;
				++nTries;
				socketPool.replaceSocket(socket);
			}
		}
	}
	
	private void trace(String message)
	{
	    Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, message);
	}
    
	private void trace(String message, Object object)
	{
	    Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, message, object);
	}
}
