package com.pelvaro.xml.CtxSTAProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestTicket message. */
public class RequestTicket extends XmlMessage {
	public String[] AllowedTicketType;
	public String[] AllowedAuthorityIDType;
	public String Data;
	public String XData;
	public TicketData TicketData;
	public Control Control;
}
