package com.pelvaro.xml.NFuseProtocol;

/** The Encryption element. */
public class Encryption {
	public String Encryption;
}
