package com.pelvaro.xml.PNAgentProtocol;

/** The Domain element. */
public class Domain {
	public String type;
	public String Domain;
}
