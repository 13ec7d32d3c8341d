package com.pelvaro.xml.AdminProtocol;

/** The Domain element. */
public class Domain {
	public String type;
	public String Domain;
}
