package com.pelvaro.xml.rt.enumeration;

import com.pelvaro.xml.rt.XmlFields;

/**
 * One field of a message: a string (text element or attribute; numbers and booleans as their
 * text) or a collection (nested element or array).
 */
public class XmlElement
{
	private final String tag;
	private final Object value;

	XmlElement (String tag, Object value)
	{
		this.tag = tag;
		this.value = XmlFields.isSimple (value.getClass ()) ? String.valueOf (value) : value;
	}

	public String getTag ()
	{
		return tag;
	}

	public boolean isString ()
	{
		return value instanceof String;
	}

	public boolean isCollection ()
	{
		return !isString ();
	}

	/** An empty string, or a collection without elements. */
	public boolean isEmpty ()
	{
		return isString () ? ((String) value).isEmpty () : !getEnumeration ().hasMoreElements ();
	}

	public String stringValue ()
	{
		return (String) value;
	}

	public XmlEnumeration getEnumeration ()
	{
		return new XmlEnumeration (tag, value);
	}
}
