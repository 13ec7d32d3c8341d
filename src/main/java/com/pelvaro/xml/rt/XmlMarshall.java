/*
 * marshall walks a message's fields by reflection through XmlFields and streams them out with
 * StAX, attributes before children. unmarshall parses the whole document into a DOM, maps each
 * root child to a message class by its tag name, and fills a new instance field by field through
 * read, convert and set. Both directions share the XmlFields naming rules, so a field's name is
 * also its tag or attribute name. An instance holds only the protocol name and version string,
 * fixed in the constructor.
 */
package com.pelvaro.xml.rt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes messages into a protocol document and reads them back. The root element is named after
 * the protocol and carries version="major.minor"; each child of the root is one message, whose
 * class is the class of that simple name in the subclass's package.
 */
public class XmlMarshall
{
	private final String protocolName;
	private final String version;

	protected XmlMarshall (String protocolName, Integer major, Integer minor)
	{
		this.protocolName = protocolName;
		// Integer concatenation: major 4 and minor 0 give "4.0".
		this.version = major + "." + minor;
	}

	/** The UTF-8 document holding the message. */
	public byte[] marshall (XmlMessage message) throws XmlMarshallException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		try
		{
			// A new factory per call; the writer encodes UTF-8 into the in-memory stream.
			XMLStreamWriter w = XMLOutputFactory.newFactory ().createXMLStreamWriter (out, "UTF-8");
			w.writeStartDocument ("UTF-8", "1.0");
			w.writeStartElement (protocolName);
			w.writeAttribute ("version", version);
			// The message becomes the single child of the root, tagged with its simple class name,
			// which unmarshall later resolves back to the class.
			write (w, message.getClass ().getSimpleName (), message);
			w.writeEndElement ();
			w.writeEndDocument ();
			w.close ();
		}
		catch (XMLStreamException e)
		{
			// badXml is false because a writing failure says nothing about malformed input.
			throw new XmlMarshallException ("cannot write " + message.getClass ().getName (), false, e);
		}
		return out.toByteArray ();
	}

	/**
	 * Simple values become element text; otherwise attributes go in a first pass and text and
	 * children in a second, since StAX accepts attributes only straight after the start tag.
	 */
	private static void write (XMLStreamWriter w, String tag, Object v) throws XMLStreamException
	{
		w.writeStartElement (tag);
		Class<?> c = v.getClass ();
		// Reached for array items and simple-typed fields such as String or Integer; a message
		// object itself is never simple.
		if (XmlFields.isSimple (c))
			w.writeCharacters (String.valueOf (v));
		else
		{
			Field[] fields = XmlFields.of (c);
			for (Field f : fields)
			{
				Object fv = XmlFields.get (f, v);
				// A text-named field stays text even if lower-case; null attributes are omitted
				// rather than written empty.
				if (fv != null && !XmlFields.isText (f, c) && XmlFields.isAttribute (f))
					w.writeAttribute (f.getName (), String.valueOf (fv));
			}
			for (Field f : fields)
			{
				Object fv = XmlFields.get (f, v);
				if (fv == null)
					continue;
				// Text and child elements follow field order, so a text field declared between
				// children is written between them.
				if (XmlFields.isText (f, c))
					w.writeCharacters (String.valueOf (fv));
				else if (XmlFields.isAttribute (f))
					continue;
				else if (fv.getClass ().isArray ())
				{
					// Each non-null item becomes a sibling element named after the field, e.g.
					// Flags {"a", null, "b"} writes two Flags elements; null slots vanish, so
					// positions are not preserved.
					for (int i = 0; i < Array.getLength (fv); i++)
						if (Array.get (fv, i) != null)
							write (w, f.getName (), Array.get (fv, i));
				}
				else
					write (w, f.getName (), fv);
			}
		}
		w.writeEndElement ();
	}

	/** The messages of the document, in order, followed by one null slot. */
	public XmlMessage[] unmarshall (byte[] document) throws XmlMarshallException
	{
		// Parse failures come from parse with badXml true.
		Element root = parse (document).getDocumentElement ();
		// Only the root's tag name is compared here.
		if (!root.getTagName ().equals (protocolName))
			throw new XmlMarshallException ("root element " + root.getTagName () + " is not " + protocolName, false, null);
		List<XmlMessage> messages = new ArrayList<XmlMessage> ();
		// Walks direct children only; text, comments and whitespace between messages are skipped.
		for (Node n = root.getFirstChild (); n != null; n = n.getNextSibling ())
		{
			if (n.getNodeType () != Node.ELEMENT_NODE)
				continue;
			String name = ((Element) n).getTagName ();
			Class<?> c = null;
			try
			{
				// The tag resolves in the runtime class's package, e.g. NFuseProtocolMarshaller
				// and tag ResponseTicket give com.pelvaro.xml.NFuseProtocol.ResponseTicket; false
				// skips static initialisation at lookup.
				c = Class.forName (getClass ().getPackageName () + "." + name, false, getClass ().getClassLoader ());
			}
			catch (ClassNotFoundException e)
			{
				// reported below
			}
			// A class that exists but is not a message, such as an element class, is rejected like
			// a missing one.
			if (c == null || !XmlMessage.class.isAssignableFrom (c))
				throw new XmlMarshallException ("unknown message element " + name, false, null);
			messages.add ((XmlMessage) read ((Element) n, c));
		}
		// With this trailing null, a document with two messages yields an array of length three,
		// and one with none yields a single null.
		messages.add (null);
		return messages.toArray (new XmlMessage[0]);
	}

	private static Document parse (byte[] document) throws XmlMarshallException
	{
		DocumentBuilder builder;
		try
		{
			// The feature name belongs to the Xerces-based parser; a factory that does not support
			// it throws here, reported as no XML parser.
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance ();
			// A DOCTYPE in a reply names a DTD that is not fetched.
			f.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = f.newDocumentBuilder ();
		}
		catch (Exception e)
		{
			// badXml false: the failure lies in parser setup, not in the input.
			throw new XmlMarshallException ("no XML parser", false, e);
		}
		// the default handler throws on fatal errors instead of printing them
		builder.setErrorHandler (new DefaultHandler ());
		try
		{
			return builder.parse (new ByteArrayInputStream (document));
		}
		catch (Exception e)
		{
			// badXml true marks input that did not parse, including empty input.
			throw new XmlMarshallException ("not an XML document: " + e.getMessage (), true, e);
		}
	}

	/** The value of element e as an instance of c (c is the field's declared type). */
	private static Object read (Element e, Class<?> c) throws XmlMarshallException
	{
		// Simple types take the element's own text, so a String array reads each matching child's
		// text.
		if (XmlFields.isSimple (c))
			return convert (text (e), c);
		Object v;
		try
		{
			// Needs a no-argument constructor; the message and element classes rely on the
			// implicit one.
			v = c.getDeclaredConstructor ().newInstance ();
		}
		catch (ReflectiveOperationException x)
		{
			throw new XmlMarshallException ("cannot create " + c.getName (), false, x);
		}
		// Attributes and children missing from the element leave the field at its default: null, 0
		// or false.
		for (Field f : XmlFields.of (c))
		{
			String name = f.getName ();
			Class<?> t = f.getType ();
			// The text field is always set, to an empty string when the element has no text, so an
			// int text field would then fail conversion.
			if (XmlFields.isText (f, c))
				set (f, v, convert (text (e), t));
			else if (XmlFields.isAttribute (f))
			{
				if (e.hasAttribute (name))
					set (f, v, convert (e.getAttribute (name), t));
			}
			else
			{
				// Gathers direct children whose tag equals the field name, in document order.
				List<Element> children = new ArrayList<Element> ();
				for (Node n = e.getFirstChild (); n != null; n = n.getNextSibling ())
					if (n.getNodeType () == Node.ELEMENT_NODE && ((Element) n).getTagName ().equals (name))
						children.add ((Element) n);
				if (children.isEmpty ())
					continue;
				// Arrays take every match; a single field takes only the first match, and later
				// duplicates are ignored.
				if (t.isArray ())
				{
					// The length equals the match count, e.g. three RemedyHint elements make a
					// length-three String array.
					Object array = Array.newInstance (t.getComponentType (), children.size ());
					for (int i = 0; i < children.size (); i++)
						Array.set (array, i, read (children.get (i), t.getComponentType ()));
					set (f, v, array);
				}
				else
					set (f, v, read (children.get (0), t));
			}
		}
		return v;
	}

	private static void set (Field f, Object element, Object value) throws XmlMarshallException
	{
		try
		{
			// Field.set unboxes the Integer or Boolean from convert into primitive int and boolean
			// fields.
			f.set (element, value);
		}
		catch (IllegalAccessException e)
		{
			throw new XmlMarshallException ("cannot set " + f, false, e);
		}
	}

	/** The element's own text (its direct text and CDATA children). */
	private static String text (Element e)
	{
		// Joins direct text and CDATA children without trimming; text inside nested elements is
		// not included.
		StringBuilder sb = new StringBuilder ();
		for (Node n = e.getFirstChild (); n != null; n = n.getNextSibling ())
			if (n.getNodeType () == Node.TEXT_NODE || n.getNodeType () == Node.CDATA_SECTION_NODE)
				sb.append (n.getNodeValue ());
		return sb.toString ();
	}

	private static Object convert (String s, Class<?> t) throws XmlMarshallException
	{
		// Strings pass through untrimmed; other types are trimmed first, so " 42 " reads as 42.
		if (t == String.class)
			return s;
		String v = s.trim ();
		try
		{
			// Only int and boolean types convert; any other type, such as long, falls through to
			// the exception below.
			if (t == int.class || t == Integer.class)
				return Integer.valueOf (v);
			// Boolean.valueOf alone would turn any other text into false, so this guard makes
			// "yes" an error instead.
			if ((t == boolean.class || t == Boolean.class) && (v.equalsIgnoreCase ("true") || v.equalsIgnoreCase ("false")))
				return Boolean.valueOf (v);
		}
		catch (NumberFormatException e)
		{
			throw new XmlMarshallException ("bad " + t.getSimpleName () + " value \"" + s + "\"", false, e);
		}
		// Reached for a boolean that is neither true nor false, and for unsupported types.
		throw new XmlMarshallException ("bad " + t.getSimpleName () + " value \"" + s + "\"", false, null);
	}
}
