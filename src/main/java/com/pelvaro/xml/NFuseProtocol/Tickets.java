package com.pelvaro.xml.NFuseProtocol;

/** The Tickets element. */
public class Tickets {
	public Ticket[] Ticket;
}
