/*
 * Carries only ErrorId text and an MPSError element with its type attribute.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseDisconnectUserSessions message. */
public class ResponseDisconnectUserSessions extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
}
