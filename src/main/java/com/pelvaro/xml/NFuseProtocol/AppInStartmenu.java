/*
 * value and root are attributes; the AppInStartmenu field holds the element's own text.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The AppInStartmenu element. */
public class AppInStartmenu {
	public String value;
	public String root;
	public String AppInStartmenu;
}
