/*
 * name, isdefault and overwrite are string attributes; FileExtension and MimeType repeat as text
 * child elements.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The FileType element. */
public class FileType {
	public String name;
	public String isdefault;
	public String overwrite;
	public String Description;
	public String Parameters;
	public String[] FileExtension;
	public String[] MimeType;
}
