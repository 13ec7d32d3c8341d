package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestConfiguration message. */
public class RequestConfiguration extends XmlMessage {
	public String ComponentInstanceId;
	public String ComponentVersion;
	public String[] ConfigurationChunkId;
}
