package com.pelvaro.xml.NFuseProtocol;

/** The ServerAddress element. */
public class ServerAddress {
	public String addresstype;
	public String ServerAddress;
}
