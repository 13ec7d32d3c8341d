package com.pelvaro.xml.rt.enumeration;

import com.pelvaro.xml.rt.XmlFields;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The elements of one message, nested element or array. Null fields and null array slots are
 * left out, as they are on the wire.
 */
public class XmlEnumeration implements Enumeration<XmlElement>
{
	private final List<XmlElement> elements = new ArrayList<XmlElement> ();
	private int next = 0;

	/** value is an element object, or an array whose items each become an element named tag. */
	XmlEnumeration (String tag, Object value)
	{
		if (value.getClass ().isArray ())
		{
			for (int i = 0; i < Array.getLength (value); i++)
				if (Array.get (value, i) != null)
					elements.add (new XmlElement (tag, Array.get (value, i)));
		}
		else
		{
			for (Field f : XmlFields.of (value.getClass ()))
			{
				Object v = XmlFields.get (f, value);
				if (v != null)
					elements.add (new XmlElement (f.getName (), v));
			}
		}
	}

	public boolean hasMoreElements ()
	{
		return next < elements.size ();
	}

	public XmlElement nextElement ()
	{
		return elements.get (next++);
	}
}
