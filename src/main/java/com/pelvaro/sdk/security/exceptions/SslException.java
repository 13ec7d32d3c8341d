package com.pelvaro.sdk.security.exceptions;

import java.io.IOException;
import java.util.Arrays;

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
		super(messageCode + Arrays.toString(inserts), cause);
		this.messageCode = messageCode;
		this.inserts = inserts;
	}

	public String getErrorMessageCode()
	{
		return messageCode;
	}

	public Object[] getErrorMessageInserts()
	{
		return inserts;
	}
}
