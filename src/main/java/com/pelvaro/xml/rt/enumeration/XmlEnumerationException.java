package com.pelvaro.xml.rt.enumeration;

/**
 * A message could not be enumerated, or an element was asked for what it does not hold.
 */
public class XmlEnumerationException extends RuntimeException
{
	public XmlEnumerationException (String message)
	{
		super (message);
	}
}
