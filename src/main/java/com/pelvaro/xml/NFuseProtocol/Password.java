package com.pelvaro.xml.NFuseProtocol;

/** The Password element. */
public class Password {
	public String encoding;
	public String Password;
}
