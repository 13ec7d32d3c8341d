/*
 * Same fields as the disconnect response, read from a different message element.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseLogoffUserSessions message. */
public class ResponseLogoffUserSessions extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
}
