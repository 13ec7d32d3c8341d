package com.pelvaro.xml.PNAgentProtocol;

/** The Password element. */
public class Password {
	public String encoding;
	public String Password;
}
