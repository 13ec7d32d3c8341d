package com.pelvaro.xml.NFuseProtocol;

/** The AccountInfo element. */
public class AccountInfo {
	public String ErrorId;
	public MPSError MPSError;
	public ID[] ID;
}
