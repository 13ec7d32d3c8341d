/*
 * All three fields are attributes and are kept as unparsed strings.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The DesiredIconData element. */
public class DesiredIconData {
	public String size;
	public String bpp;
	public String format;
}
