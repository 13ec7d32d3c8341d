package com.pelvaro.xml.NFuseProtocol;

/** The Ticket element. */
public class Ticket {
	public String tag;
	public String Ticket;
}
