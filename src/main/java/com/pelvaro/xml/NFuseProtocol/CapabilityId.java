package com.pelvaro.xml.NFuseProtocol;

/** The CapabilityId element. */
public class CapabilityId {
	public String CapabilityId;
}
