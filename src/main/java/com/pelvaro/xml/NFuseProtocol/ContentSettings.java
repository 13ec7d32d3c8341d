/*
 * appisdisabled is a boolean attribute that stays false when absent; the capitalised fields are
 * child elements.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The ContentSettings element. */
public class ContentSettings {
	public boolean appisdisabled;
	public String ContentAddress;
	public String Folder;
	public String Description;
	public String RemoteAccessEnabled;
	public AppOnDesktop AppOnDesktop;
	public AppInStartmenu AppInStartmenu;
}
