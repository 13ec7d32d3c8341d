package com.pelvaro.xml.CtxSTAProtocol;

/** The Control element. */
public class Control {
	public Boolean Refreshable;
}
