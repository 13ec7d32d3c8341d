package com.pelvaro.xml.MachineControlProtocol;

/** The SessionContextEntry element. */
public class SessionContextEntry {
	public String name;
	public String SessionContextEntry;
}
