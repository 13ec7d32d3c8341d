/*
 * Wraps the output side of a pooled socket. Each write first asks the socket to validate itself,
 * then on IOException asks the socket pool to replace the socket and retries. Every retry writes
 * through the out field again, so it reaches a new connection only once merge has installed the
 * replacement's stream. flush retries the same way without validating, and close passes straight
 * through.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.wi.util.Trace;

import java.io.IOException;
import java.io.OutputStream;

class CitrixOutputStream extends OutputStream
{
    private CitrixPooledSocket socket = null;
    private OutputStream out = null;
    private SocketPool socketPool;
    
    private static final boolean SOCKET_POOL_TRACING_ENABLED = Trace.enabled("SocketPool");
    /**
     * Failures with tries at 0 and 1 replace the socket and retry, so a write is attempted three
     * times and the third failure is thrown.
     */
    private static final int NEW_SOCKET_RETRIES = 2; 
    
    public CitrixOutputStream(SocketPool socketPool, CitrixPooledSocket usedSocket, OutputStream nativeOutputStream)
    {
        this.socket = usedSocket;
        this.out = nativeOutputStream;
        this.socketPool = socketPool;
    }
    
	public void write(int b) throws IOException
	{
		boolean success = false;
		int tries = 0;
		// Validation happens once before the loop, not again between retries.
		socket.validate();
		while (!success)
		{
			try
			{
				out.write(b);
				success = true;
			}
			catch (IOException e)
			{
				Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, "write: IOException=", e);
				if (tries >= NEW_SOCKET_RETRIES)
					throw e;
				tries++;
				socketPool.replaceSocket(socket);
			}
		}
	}
		
	public void write(byte[] b) throws IOException
	{
		boolean success = false;
		int tries = 0;
		socket.validate();
		while (!success)
		{
			try
			{
				// On a retry the whole array is written again, whatever part of it the failed
				// attempt may already have sent.
				out.write(b);
				success = true;
			}
			catch (IOException e)
			{
				Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, "write: IOException=", e);
				if (tries >= NEW_SOCKET_RETRIES)
					throw e;
				tries++;
				socketPool.replaceSocket(socket);
			}
		}
	}
	
	public void write(byte[] b, int off, int length) throws IOException
	{
		boolean success = false;
		int tries = 0;
		socket.validate();
		while (!success)
		{
			try
			{
				out.write(b, off, length);
				success = true;
			}
			catch (IOException e)
			{
				Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, "write: IOException=", e);
				if (tries >= NEW_SOCKET_RETRIES)
					throw e;
				tries++;
				socketPool.replaceSocket(socket);
			}
		}
	}

	public void flush() throws IOException
	{
		boolean success = false;
		int tries = 0;
		while (!success)
		{
			try
			{
				out.flush();
				success = true;
			}
			catch (IOException e)
			{
				Trace.traceIf(SOCKET_POOL_TRACING_ENABLED, this, "flush: IOException=", e);
				if (tries >= NEW_SOCKET_RETRIES)
					throw e;
				tries++;
				socketPool.replaceSocket(socket);
			}
		}
	}

	public void close() throws IOException
	{
		out.close();
	}
    
	void merge(OutputStream nativeOutputStream)
	{
		// Unlike the input side there is no buffer here, so swapping the stream drops no data held
		// by this wrapper.
		this.out = nativeOutputStream;
	}
	
}
