package com.pelvaro.xml.MachineControlProtocol;

/** The Password element. */
public class Password {
	public String encoding;
	public String Password;
}
