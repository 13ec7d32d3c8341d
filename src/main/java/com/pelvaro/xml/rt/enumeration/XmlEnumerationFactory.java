package com.pelvaro.xml.rt.enumeration;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Gives the enumeration of a message's elements.
 */
public class XmlEnumerationFactory
{
	private XmlEnumerationFactory ()
	{
	}

	/** The non-null fields of the message, in wire order. */
	public static XmlEnumeration getEnumeration (XmlMessage message)
	{
		return new XmlEnumeration (message.getClass ().getSimpleName (), message);
	}
}
