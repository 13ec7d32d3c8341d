package com.pelvaro.xml.ConfigProtocol;

/** The ConfigurationChunk element. */
public class ConfigurationChunk {
	public String id;
	public String ConfigurationChunk;
}
