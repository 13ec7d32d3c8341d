package com.pelvaro.wing.core.xmlclient.io;

import com.pelvaro.wing.core.xmlclient.types.WireException;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads HTTP/1.1 responses from a connection. It reads only as far as the response goes and keeps
 * no buffer of its own, so nothing stale is left between responses.
 */
public class HttpDataInputStream extends FilterInputStream
{
	/**
	 * True when the stream is carried over the SSL relay; a failed read is then ServerReadErrorSsl.
	 */
	private boolean relay;
	private boolean reusable = false;

	public HttpDataInputStream(InputStream in, boolean relay)
	{
		super(in);
		this.relay = relay;
	}

	/**
	 * Reads one response (status line, headers, then a Content-Length, chunked or read-to-end
	 * body) and returns the body of a 200. The body of any other status is read too, so the
	 * connection stays usable, then WireException "HttpErrorPacket&lt;code&gt;" is thrown for the
	 * codes WireException names, else "HttpErrorPacket" with the code as argument. A bad status
	 * line, header or chunk size is "BadHTTPSyntax"; an end of stream inside the response
	 * "PrematurePacketEnd"; an IOException, or an end of stream before the response starts,
	 * "ServerReadError" ("ServerReadErrorSsl" over the relay).
	 */
	public byte[] readResponse() throws WireException
	{
		reusable = false;
		try
		{
			String line = readLine();
			if (line == null)
				throw new WireException(readErrorId());
			int code = parseStatus(line);
			boolean keepAlive = !line.startsWith("HTTP/1.0");
			boolean chunked = false;
			long length = -1;
			while ((line = readLine()) != null && line.length() != 0)
			{
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new WireException(WireException.ErrorId_BadHTTPSyntax);
				String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = line.substring(colon + 1).trim().toLowerCase(Locale.ROOT);
				if (name.equals("content-length"))
					length = parseNumber(value, 10);
				else if (name.equals("transfer-encoding"))
					chunked = value.indexOf("chunked") >= 0;
				else if (name.equals("connection"))
					keepAlive = value.indexOf("close") < 0 && (keepAlive || value.indexOf("keep-alive") >= 0);
			}
			if (line == null)
				throw new WireException(WireException.ErrorId_PrematurePacketEnd);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (chunked)
				readChunked(body);
			else if (length >= 0)
				readFixed(body, length);
			else
			{
				// Delimited by the end of the connection.
				readFixed(body, -1);
				keepAlive = false;
			}
			reusable = keepAlive;
			if (code != 200)
				throw httpError(code);
			return body.toByteArray();
		}
		catch (IOException e)
		{
			WireException we = new WireException(readErrorId());
			we.initCause(e);
			throw we;
		}
	}

	/**
	 * True when the last readResponse read its response whole and the server keeps the connection
	 * open, so the connection may serve another request.
	 */
	public boolean isReusable()
	{
		return reusable;
	}

	private String readErrorId()
	{
		return relay ? WireException.ErrorId_ServerReadErrorSsl : WireException.ErrorId_ServerReadError;
	}

	private static int parseStatus(String line) throws WireException
	{
		// HTTP/x.y SP 3DIGIT [SP reason]
		int sp = line.indexOf(' ');
		if (!line.startsWith("HTTP/") || sp < 0 || line.length() < sp + 4)
			throw new WireException(WireException.ErrorId_BadHTTPSyntax);
		return (int) parseNumber(line.substring(sp + 1, sp + 4), 10);
	}

	private static long parseNumber(String value, int radix) throws WireException
	{
		try
		{
			long n = Long.parseLong(value, radix);
			if (n >= 0)
				return n;
		}
		catch (NumberFormatException e)
		{
		}
		throw new WireException(WireException.ErrorId_BadHTTPSyntax);
	}

	private static WireException httpError(int code)
	{
		switch (code)
		{
			case 404: case 405: case 406: case 409: case 411: case 413: case 503:
				return new WireException(WireException.ErrorId_HttpErrorPacket + code);
			default:
				return new WireException(WireException.ErrorId_HttpErrorPacket, Integer.valueOf(code));
		}
	}

	private void readChunked(ByteArrayOutputStream body) throws IOException, WireException
	{
		while (true)
		{
			String line = readLine();
			if (line == null)
				throw new WireException(WireException.ErrorId_PrematurePacketEnd);
			int semi = line.indexOf(';');
			long size = parseNumber((semi >= 0 ? line.substring(0, semi) : line).trim(), 16);
			if (size == 0)
				break;
			readFixed(body, size);
			if (readLine() == null)
				throw new WireException(WireException.ErrorId_PrematurePacketEnd);
		}
		// Trailer fields, up to the empty line.
		String line;
		while ((line = readLine()) != null && line.length() != 0)
			;
		if (line == null)
			throw new WireException(WireException.ErrorId_PrematurePacketEnd);
	}

	/**
	 * Reads length bytes, or up to the end of the stream when length is -1.
	 */
	private void readFixed(ByteArrayOutputStream body, long length) throws IOException, WireException
	{
		byte[] buf = new byte[8192];
		long left = length;
		while (left != 0)
		{
			int n = in.read(buf, 0, left < 0 || left > buf.length ? buf.length : (int) left);
			if (n < 0)
			{
				if (length < 0)
					return;
				throw new WireException(WireException.ErrorId_PrematurePacketEnd);
			}
			body.write(buf, 0, n);
			if (left > 0)
				left -= n;
		}
	}

	/**
	 * Reads a line ended by LF (a CR before it is dropped), byte by byte so nothing past the
	 * response is consumed. Null at the end of the stream before any byte; PrematurePacketEnd at
	 * the end of the stream inside a line.
	 */
	private String readLine() throws IOException, WireException
	{
		StringBuilder line = new StringBuilder();
		while (true)
		{
			int c = in.read();
			if (c < 0)
			{
				if (line.length() == 0)
					return null;
				throw new WireException(WireException.ErrorId_PrematurePacketEnd);
			}
			if (c == '\n')
				break;
			line.append((char) c);
		}
		int end = line.length();
		if (end > 0 && line.charAt(end - 1) == '\r')
			line.setLength(end - 1);
		return line.toString();
	}
}
