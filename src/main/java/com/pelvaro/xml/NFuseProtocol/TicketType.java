package com.pelvaro.xml.NFuseProtocol;

/** The TicketType element. */
public class TicketType {
	public String TicketType;
}
