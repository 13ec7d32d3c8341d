package com.pelvaro.xml.MachineControlProtocol;

/** The SessionContext element. */
public class SessionContext {
	public SessionContextEntry[] SessionContextEntry;
}
