package com.pelvaro.xml.MachineControlProtocol;

/** The ID element. */
public class ID {
	public String type;
	public String ID;
}
