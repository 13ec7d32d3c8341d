package com.pelvaro.xml.NFuseProtocol;

/** The Name element. */
public class Name {
	public String AppName;
	public SessionName SessionName;
}
