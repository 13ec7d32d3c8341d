package com.pelvaro.xml.NFuseProtocol;

/** The SessionContext element. */
public class SessionContext {
	public SessionContextEntry[] SessionContextEntry;
}
