package com.pelvaro.xml.CtxSTAProtocol;

/** The Value element. */
public class Value {
	public String name;
	public String Value;
}
