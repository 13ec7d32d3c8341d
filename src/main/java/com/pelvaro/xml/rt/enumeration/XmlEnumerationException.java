package com.pelvaro.xml.rt.enumeration;

/**
 * A message could not be enumerated.
 */
public class XmlEnumerationException extends RuntimeException
{
	public XmlEnumerationException (String message)
	{
		super (message);
	}
}
