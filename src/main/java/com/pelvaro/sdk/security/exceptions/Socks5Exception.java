package com.pelvaro.sdk.security.exceptions;

import java.io.IOException;
import java.util.Arrays;

/**
 * The SOCKS5 exchange with the SSL relay failed. The message code is a key of the
 * ssl_strings bundle and the inserts are its arguments.
 */
public class Socks5Exception extends IOException
{
	private String messageCode;
	private Object[] inserts;

	public Socks5Exception(String messageCode, Object[] inserts, Throwable cause)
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
