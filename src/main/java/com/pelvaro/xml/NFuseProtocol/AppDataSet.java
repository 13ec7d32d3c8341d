/*
 * Holds repeated AppData and ClientCookie child elements plus a RadeLicenseType text child.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The AppDataSet element. */
public class AppDataSet {
	public AppData[] AppData;
	public ClientCookie[] ClientCookie;
	public String RadeLicenseType;
}
