package com.pelvaro.xml.NFuseProtocol;

/** The Scope element. */
public class Scope {
	public String traverse;
}
