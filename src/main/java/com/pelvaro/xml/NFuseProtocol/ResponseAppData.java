/*
 * AppDataSet stays null when the reply holds no AppDataSet elements.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseAppData message. */
public class ResponseAppData extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public AppDataSet[] AppDataSet;
}
