package com.pelvaro.xml.CtxSTAProtocol;

/** The TicketData element. */
public class TicketData {
	public Value[] Value;
}
