/*
 * TicketType is a nested element whose own TicketType field is its text; TimetoLive is omitted
 * while null.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestTicket message. */
public class RequestTicket extends XmlMessage {
	public Credentials Credentials;
	public TicketType TicketType;
	public String TicketTag;
	public Integer TimetoLive;
	public String LaunchRef;
	public SessionContext SessionContext;
}
