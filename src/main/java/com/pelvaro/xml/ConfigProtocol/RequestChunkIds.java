package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestChunkIds message. */
public class RequestChunkIds extends XmlMessage {
	public String ComponentInstanceId;
	public String ComponentVersion;
}
