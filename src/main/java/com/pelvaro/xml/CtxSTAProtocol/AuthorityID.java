package com.pelvaro.xml.CtxSTAProtocol;

/** The AuthorityID element. */
public class AuthorityID {
	public String authorityType;
	public String AuthorityID;
}
