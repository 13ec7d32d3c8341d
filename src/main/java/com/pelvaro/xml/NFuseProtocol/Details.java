/*
 * Each array field becomes repeated child elements; Icon items are plain text elements.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The Details element. */
public class Details {
	public Settings[] Settings;
	public ContentSettings[] ContentSettings;
	public String[] Icon;
	public FileType[] FileType;
}
