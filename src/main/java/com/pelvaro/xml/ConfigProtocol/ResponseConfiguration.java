package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseConfiguration message. */
public class ResponseConfiguration extends XmlMessage {
	public String ErrorId;
	public NotRegistered NotRegistered;
	public ConfigurationChunk[] ConfigurationChunk;
	public ChunkUnavailable[] ChunkUnavailable;
}
