package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.io.CitrixHttpStream;
import com.pelvaro.wing.core.xmlclient.io.HttpDataInputStream;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMarshallException;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Sends each request as an HTTP POST over a CitrixHttpStream chosen by the transport name,
 * ignoring case: "HTTPS" is TLS to host:port, "SSL" goes through the SSL relay at
 * proxy:proxyPort, anything else is plain HTTP. The stream opens on the first send (or
 * initializeTransport) and stays open for further requests until closeStream.
 */
public class CtxTransactionTransport implements TransactionTransport
{
	private IOConfig ioConfig;
	private String transport;
	private String host;
	private int port;
	private String path;
	private String proxy;
	private int proxyPort;
	private CitrixHttpStream stream = null;

	CtxTransactionTransport()
	{
	}

	/**
	 * Stores the values; nothing is opened yet. integratedPath is not used: this transport does
	 * no integrated authentication.
	 */
	public void initialize(IOConfig ioConfig, String transport, String host, int port, String path,
			String integratedPath, String proxy, int proxyPort)
	{
		this.ioConfig = ioConfig;
		this.transport = transport;
		this.host = host;
		this.port = port;
		this.path = path;
		this.proxy = proxy;
		this.proxyPort = proxyPort;
	}

	/**
	 * Closes a stream still open, then opens a new one with the stored values. Connection failures
	 * are the WireExceptions of CitrixHttpStream's constructors.
	 */
	public void initializeTransport() throws WireException
	{
		closeStream();
		if ("HTTPS".equalsIgnoreCase(transport))
			stream = new CitrixHttpStream(ioConfig, host, port, true);
		else if ("SSL".equalsIgnoreCase(transport))
			stream = new CitrixHttpStream(ioConfig, host, port, proxy, proxyPort);
		else
			stream = new CitrixHttpStream(ioConfig, host, port);
	}

	/**
	 * The access token is not sent: the credentials travel inside the request message.
	 */
	public void sendRequestPacket(XmlMarshall marshaller, XmlMessage request, AccessToken accessToken) throws WireException
	{
		byte[] body;
		try
		{
			body = marshaller.marshall(request);
		}
		catch (XmlMarshallException e)
		{
			throw parserError(e);
		}
		if (stream == null)
			initializeTransport();
		try
		{
			stream.getOutputStream().writeRequest(host, port, path, body);
		}
		catch (WireException e)
		{
			discardConnection();
			throw e;
		}
	}

	public XmlMessage[] receiveResponsePacket(XmlMarshall marshaller) throws WireException
	{
		HttpDataInputStream in = stream.getInputStream();
		byte[] body;
		try
		{
			body = in.readResponse();
		}
		finally
		{
			if (!in.isReusable())
				discardConnection();
		}
		try
		{
			return marshaller.unmarshall(body);
		}
		catch (XmlMarshallException e)
		{
			throw parserError(e);
		}
	}

	public void closeStream()
	{
		closeStream(false);
	}

	/**
	 * A recoverable error destroys the socket, so a pooled one does not go back to the pool.
	 * Otherwise a pooled socket is handed back and any other is closed.
	 */
	public void closeStream(boolean recoverable)
	{
		if (stream != null)
		{
			CitrixHttpStream s = stream;
			stream = null;
			s.close(recoverable);
		}
	}

	/**
	 * A pooled connection left in an unknown state (failed write, response not read whole,
	 * server closing) must not be reused, so the next close destroys it.
	 */
	private void discardConnection()
	{
		if (ioConfig.getSocketFactory().isSocketPoolingEnabled())
			stream.destroyOnClose();
	}

	private static WireException parserError(XmlMarshallException e)
	{
		WireException we = new WireException(e.isBadXml()
				? WireException.ErrorId_XmlParserErrorBadXml : WireException.ErrorId_XmlParserErrorGeneric);
		we.initCause(e);
		return we;
	}
}
