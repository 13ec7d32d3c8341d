/*
 * Same fields as ResponseAppData, so AppDataSet elements are read the same way into an array.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseReconnectSessionData message. */
public class ResponseReconnectSessionData extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public AppDataSet[] AppDataSet;
}
