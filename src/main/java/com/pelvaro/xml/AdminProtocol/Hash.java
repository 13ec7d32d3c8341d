package com.pelvaro.xml.AdminProtocol;

/** The Hash element. */
public class Hash {
	public String type;
	public String Hash;
}
