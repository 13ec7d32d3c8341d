package com.pelvaro.xml.MachineControlProtocol;

/** The Domain element. */
public class Domain {
	public String type;
	public String Domain;
}
