package com.pelvaro.xml.NFuseProtocol;

/** The CGPAddress element. */
public class CGPAddress {
	public String addresstype;
	public String CGPAddress;
}
