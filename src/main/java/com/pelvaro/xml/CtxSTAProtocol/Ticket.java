package com.pelvaro.xml.CtxSTAProtocol;

/** The Ticket element. */
public class Ticket {
	public String ticketType;
	public String Ticket;
}
