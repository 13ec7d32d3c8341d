/*
 * Field for field the same as RequestDisconnectUserSessions, so both write the same child elements
 * under different message names.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestLogoffUserSessions message. */
public class RequestLogoffUserSessions extends XmlMessage {
	public String[] ServerType;
	public String[] ClientType;
	public String ClientName;
	public String DeviceId;
	public Tickets Tickets;
	public SessionContext SessionContext;
	public Credentials Credentials;
}
