package com.pelvaro.xml.NFuseProtocol;

/** The HostId element. */
public class HostId {
	public String type;
	public String HostId;
}
