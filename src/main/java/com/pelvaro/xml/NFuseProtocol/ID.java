package com.pelvaro.xml.NFuseProtocol;

/** The ID element. */
public class ID {
	public String type;
	public String ID;
}
