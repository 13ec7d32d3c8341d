package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.ssl.ConnectionModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Makes TLS sockets with JSSE's default factory, so the javax.net.ssl.trustStore settings decide
 * which servers are trusted. The server's certificate must match the ConnectionModel's host.
 */
public class SocketFactory
{
	/**
	 * Read timeout for the handshake and the SOCKS exchange; callers set their own afterwards.
	 */
	private static final int SETUP_TIMEOUT_MILLIS = 60000;

	private static final int SOCKS_VERSION = 5;
	private static final int SOCKS_NO_AUTH = 0;
	private static final int SOCKS_CONNECT = 1;
	private static final int SOCKS_IPV4 = 1;
	private static final int SOCKS_DOMAIN = 3;
	private static final int SOCKS_IPV6 = 4;

	/**
	 * Connects to host:port and completes the TLS handshake. A failed connect is SslException
	 * "SslConnectFailed", a failed handshake (including an untrusted certificate or a name that
	 * does not match) "SslHandshakeFailed", both with inserts {host, port}.
	 */
	public static SSLSocket createSslSocket(String host, int port, ConnectionModel model) throws SslException
	{
		Object[] inserts = new Object[] {host, Integer.valueOf(port)};
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port));
			socket.setSoTimeout(SETUP_TIMEOUT_MILLIS);
		}
		catch (IOException e)
		{
			closeQuietly(socket);
			throw new SslException("SslConnectFailed", inserts, e);
		}
		try
		{
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, model.getHost(), port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			ssl.startHandshake();
			return ssl;
		}
		catch (IOException e)
		{
			closeQuietly(socket);
			throw new SslException("SslHandshakeFailed", inserts, e);
		}
	}

	/**
	 * Opens TLS to the relay at relayHost:relayPort (checked against the ConnectionModel's host;
	 * failures as in createSslSocket, with the relay's host and port as inserts), then asks the
	 * relay inside the TLS stream, by SOCKS5 without authentication, to CONNECT to host:port given
	 * as a domain name. A refused CONNECT or a failed exchange is Socks5Exception
	 * "Socks5ConnectFailed", a malformed or cut-short reply "Socks5BadReply", both with inserts
	 * {host, port}. The socket returned carries the tunnelled stream.
	 */
	public static SSLSocket createMultiplexedSslSocket(String relayHost, int relayPort, String host, int port,
			ConnectionModel model) throws SslException, Socks5Exception
	{
		SSLSocket ssl = createSslSocket(relayHost, relayPort, model);
		Object[] inserts = new Object[] {host, Integer.valueOf(port)};
		try
		{
			byte[] name = host.getBytes(StandardCharsets.US_ASCII);
			OutputStream out = ssl.getOutputStream();
			DataInputStream in = new DataInputStream(ssl.getInputStream());

			out.write(new byte[] {SOCKS_VERSION, 1, SOCKS_NO_AUTH});
			out.flush();
			if (in.readUnsignedByte() != SOCKS_VERSION || in.readUnsignedByte() != SOCKS_NO_AUTH)
				throw new Socks5Exception("Socks5BadReply", inserts, null);

			ByteArrayOutputStream request = new ByteArrayOutputStream();
			request.write(SOCKS_VERSION);
			request.write(SOCKS_CONNECT);
			request.write(0);
			request.write(SOCKS_DOMAIN);
			request.write(name.length);
			request.write(name, 0, name.length);
			request.write(port >> 8);
			request.write(port);
			out.write(request.toByteArray());
			out.flush();

			// VER REP RSV ATYP BND.ADDR BND.PORT; the bound address is read and dropped.
			int version = in.readUnsignedByte();
			int reply = in.readUnsignedByte();
			in.readUnsignedByte();
			int addressType = in.readUnsignedByte();
			if (version != SOCKS_VERSION)
				throw new Socks5Exception("Socks5BadReply", inserts, null);
			if (reply != 0)
				throw new Socks5Exception("Socks5ConnectFailed", inserts, null);
			int addressLength;
			if (addressType == SOCKS_IPV4)
				addressLength = 4;
			else if (addressType == SOCKS_IPV6)
				addressLength = 16;
			else if (addressType == SOCKS_DOMAIN)
				addressLength = in.readUnsignedByte();
			else
				throw new Socks5Exception("Socks5BadReply", inserts, null);
			in.readFully(new byte[addressLength + 2]);
			return ssl;
		}
		catch (Socks5Exception e)
		{
			closeQuietly(ssl);
			throw e;
		}
		catch (EOFException e)
		{
			closeQuietly(ssl);
			throw new Socks5Exception("Socks5BadReply", inserts, e);
		}
		catch (IOException e)
		{
			closeQuietly(ssl);
			throw new Socks5Exception("Socks5ConnectFailed", inserts, e);
		}
	}

	/**
	 * Used only on a socket being abandoned because of the failure already being reported.
	 */
	private static void closeQuietly(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// The original failure is what the caller reports.
		}
	}
}
