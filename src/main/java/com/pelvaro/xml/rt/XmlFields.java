package com.pelvaro.xml.rt;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The field rules of the wire form, shared by XmlMarshall, XmlMessage and the enumeration:
 * an element's fields are its public instance fields, superclass fields first, each class's in
 * declaration order. A name starting lower-case is an attribute, a field named like the class
 * holds the element's text, any other field is a child element. For the runtime's own use.
 */
public final class XmlFields
{
	private static final ClassValue<Field[]> FIELDS = new ClassValue<Field[]> ()
	{
		protected Field[] computeValue (Class<?> c)
		{
			List<Field> list = new ArrayList<Field> ();
			if (c.getSuperclass () != null)
				list.addAll (Arrays.asList (get (c.getSuperclass ())));
			for (Field f : c.getDeclaredFields ())
			{
				int m = f.getModifiers ();
				if (Modifier.isPublic (m) && !Modifier.isStatic (m))
					list.add (f);
			}
			return list.toArray (new Field[0]);
		}
	};

	private XmlFields ()
	{
	}

	/** The element fields of c, in wire order. */
	public static Field[] of (Class<?> c)
	{
		return FIELDS.get (c);
	}

	/** The field of that name, or null. */
	public static Field named (Class<?> c, String name)
	{
		for (Field f : of (c))
			if (f.getName ().equals (name))
				return f;
		return null;
	}

	public static Object get (Field f, Object element)
	{
		try
		{
			return f.get (element);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException ("cannot read " + f, e);
		}
	}

	public static boolean isText (Field f, Class<?> elementClass)
	{
		return f.getName ().equals (elementClass.getSimpleName ());
	}

	public static boolean isAttribute (Field f)
	{
		return Character.isLowerCase (f.getName ().charAt (0));
	}

	/** True for the types written as text: String, numbers, booleans. */
	public static boolean isSimple (Class<?> c)
	{
		return c.isPrimitive () || c == String.class || c == Boolean.class || Number.class.isAssignableFrom (c);
	}
}
