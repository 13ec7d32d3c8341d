/*
 * name is an attribute; SessionContextEntry holds the entry's text.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The SessionContextEntry element. */
public class SessionContextEntry {
	public String name;
	public String SessionContextEntry;
}
