/*
 * appisdisabled and appisdesktop are boolean attributes: false when absent, and reading throws
 * unless the value is true or false in any letter case. All other fields are child elements,
 * written in declaration order and only when non-null.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The Settings element. */
public class Settings {
	public boolean appisdisabled;
	public boolean appisdesktop;
	public String Folder;
	public String Description;
	public String WinType;
	public String WinScale;
	public String WinWidth;
	public String WinHeight;
	public String WinColor;
	public SoundType SoundType;
	public Encryption Encryption;
	public AppOnDesktop AppOnDesktop;
	public AppInStartmenu AppInStartmenu;
	public String PublisherName;
	public String SSLEnabled;
	public String RemoteAccessEnabled;
	public String RadeInitialApp;
	public String RadeExtraCmdLine;
	public String RadeRunSaferLevel;
}
