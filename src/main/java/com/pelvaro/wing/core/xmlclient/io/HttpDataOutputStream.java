package com.pelvaro.wing.core.xmlclient.io;

import com.pelvaro.wing.core.xmlclient.types.WireException;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes HTTP/1.1 requests to a connection.
 */
public class HttpDataOutputStream extends FilterOutputStream
{
	public HttpDataOutputStream(OutputStream out)
	{
		super(out);
	}

	/**
	 * Writes "POST path HTTP/1.1" with Host, Content-Type: text/xml and Content-Length, then the
	 * body, in a single write (a pooled stream repeats a failed write whole on a new connection),
	 * and flushes. A failure is WireException "ServerWriteError" with the IOException as cause.
	 */
	public void writeRequest(String host, int port, String path, byte[] body) throws WireException
	{
		String head = "POST " + path + " HTTP/1.1\r\n"
			+ "Host: " + host + ":" + port + "\r\n"
			+ "Content-Type: text/xml\r\n"
			+ "Content-Length: " + body.length + "\r\n"
			+ "\r\n";
		ByteArrayOutputStream request = new ByteArrayOutputStream(head.length() + body.length);
		request.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
		request.writeBytes(body);
		try
		{
			out.write(request.toByteArray());
			out.flush();
		}
		catch (IOException e)
		{
			WireException we = new WireException(WireException.ErrorId_ServerWriteError);
			we.initCause(e);
			throw we;
		}
	}
}
