package com.pelvaro.xml.NFuseProtocol;

/** The Domain element. */
public class Domain {
	public String type;
	public String Domain;
}
