package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseChunkIds message. */
public class ResponseChunkIds extends XmlMessage {
	public String ErrorId;
	public NotRegistered NotRegistered;
	public String[] ConfigurationChunkId;
}
