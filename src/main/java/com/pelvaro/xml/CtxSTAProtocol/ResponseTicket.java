package com.pelvaro.xml.CtxSTAProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseTicket message. */
public class ResponseTicket extends XmlMessage {
	public String ErrorId;
	public Ticket Ticket;
	public String TicketVersion;
	public AuthorityID AuthorityID;
}
