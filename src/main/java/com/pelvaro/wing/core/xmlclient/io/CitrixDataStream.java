package com.pelvaro.wing.core.xmlclient.io;

/**
 * Base of the streams that carry HTTP exchanges over one connection. The subclass opens the
 * connection and sets in and out; the transport reaches them through the getters.
 */
public abstract class CitrixDataStream
{
	protected HttpDataInputStream in;
	protected HttpDataOutputStream out;

	/**
	 * Null until the subclass has opened the connection.
	 */
	public HttpDataInputStream getInputStream()
	{
		return in;
	}

	public HttpDataOutputStream getOutputStream()
	{
		return out;
	}
}
