package com.pelvaro.xml.rt;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Base class of the request and response messages. Messages and their elements carry their data
 * in public fields (see XmlFields for how they map to XML).
 */
public abstract class XmlMessage
{
	/** The value of the named public field, or null when there is no such field. */
	public Object getObjectField (String name)
	{
		Field f = XmlFields.named (getClass (), name);
		return f == null ? null : XmlFields.get (f, this);
	}

	/** Class name and non-null fields, nested elements and arrays included. */
	public String toString ()
	{
		StringBuilder sb = new StringBuilder ();
		append (sb, this);
		return sb.toString ();
	}

	private static void append (StringBuilder sb, Object v)
	{
		if (v == null || XmlFields.isSimple (v.getClass ()))
			sb.append (v);
		else if (v.getClass ().isArray ())
		{
			sb.append ('[');
			for (int i = 0; i < Array.getLength (v); i++)
			{
				if (i > 0)
					sb.append (", ");
				append (sb, Array.get (v, i));
			}
			sb.append (']');
		}
		else
		{
			sb.append (v.getClass ().getSimpleName ()).append ('{');
			String sep = "";
			for (Field f : XmlFields.of (v.getClass ()))
			{
				Object fv = XmlFields.get (f, v);
				if (fv == null)
					continue;
				sb.append (sep).append (f.getName ()).append ('=');
				sep = ", ";
				append (sb, fv);
			}
			sb.append ('}');
		}
	}
}
