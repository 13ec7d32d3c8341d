package com.pelvaro.xml.rt;

/**
 * A document could not be written or read. isBadXml() tells text that is not XML at all from
 * XML the marshaller cannot map (unknown message element, bad value).
 */
public class XmlMarshallException extends Exception
{
	private final boolean badXml;

	public XmlMarshallException (String message, boolean badXml, Throwable cause)
	{
		super (message, cause);
		this.badXml = badXml;
	}

	public boolean isBadXml ()
	{
		return badXml;
	}
}
