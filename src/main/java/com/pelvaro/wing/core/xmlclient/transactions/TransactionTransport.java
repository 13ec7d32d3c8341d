package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Carries the requests of one transaction to the XML service and brings back the responses.
 * ParsedTransaction initializes it once, then sends, receives and closes, re-initializing for a
 * retry.
 */
public interface TransactionTransport
{
	/**
	 * Takes the connection values; proxy and proxyPort are the SSL relay's host and port.
	 */
	void initialize(IOConfig ioConfig, String transport, String host, int port, String path,
			String integratedPath, String proxy, int proxyPort) throws WireException;

	/**
	 * Re-opens the connection with the values given to initialize.
	 */
	void initializeTransport() throws WireException;

	void sendRequestPacket(XmlMarshall marshaller, XmlMessage request, AccessToken accessToken) throws WireException;

	/**
	 * The messages of the response, followed by a null slot.
	 */
	XmlMessage[] receiveResponsePacket(XmlMarshall marshaller) throws WireException;

	/**
	 * Closes the connection after a success.
	 */
	void closeStream();

	/**
	 * Closes the connection after a failure; recoverable asks for the socket to be destroyed
	 * rather than kept.
	 */
	void closeStream(boolean recoverable);
}
