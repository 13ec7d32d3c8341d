package com.pelvaro.sdk.security.exceptions;

import java.io.IOException;

/**
 * A TLS connection could not be made: the connect or the handshake failed. The message code is a key of the
 * ssl_strings bundle and the inserts are its arguments.
 */
public class SslException extends IOException
{
	private String messageCode;
	private Object[] inserts;

	public SslException(String messageCode, Object[] inserts, Throwable cause)
	{
		super(buildMessage(messageCode, inserts), cause);
		this.messageCode = messageCode;
		this.inserts = inserts == null ? new Object[0] : inserts;
	}

	public String getErrorMessageCode()
	{
		return messageCode;
	}

	public Object[] getErrorMessageInserts()
	{
		return inserts;
	}

	/**
	 * For example "SslHandshakeFailed(localhost,443)".
	 */
	private static String buildMessage(String messageCode, Object[] inserts)
	{
		StringBuffer buf = new StringBuffer(String.valueOf(messageCode));
		if (inserts != null && inserts.length > 0)
		{
			buf.append('(');
			for (int i = 0; i < inserts.length; i++)
			{
				if (i > 0)
					buf.append(',');
				buf.append(inserts[i]);
			}
			buf.append(')');
		}
		return buf.toString();
	}
}
