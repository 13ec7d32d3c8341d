/*
 * ServerType and ClientType repeat as text elements; Tickets nests its Ticket elements, each with
 * a tag attribute.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestDisconnectUserSessions message. */
public class RequestDisconnectUserSessions extends XmlMessage {
	public String[] ServerType;
	public String[] ClientType;
	public String ClientName;
	public String DeviceId;
	public Tickets Tickets;
	public SessionContext SessionContext;
	public Credentials Credentials;
}
