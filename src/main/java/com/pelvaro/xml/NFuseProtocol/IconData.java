/*
 * size and bpp are int attributes, left 0 when absent; IconData is the element text.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The IconData element. */
public class IconData {
	public int size;
	public int bpp;
	public String format;
	public String IconData;
}
