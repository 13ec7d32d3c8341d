package com.pelvaro.xml.NFuseProtocol;

/** The ClientAddress element. */
public class ClientAddress {
	public String addresstype;
	public String ClientAddress;
}
