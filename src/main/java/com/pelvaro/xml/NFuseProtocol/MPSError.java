package com.pelvaro.xml.NFuseProtocol;

/** The MPSError element. */
public class MPSError {
	public String type;
	public String MPSError;
}
