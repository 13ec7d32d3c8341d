package com.pelvaro.xml.ConfigProtocol;

/** The ChunkUnavailable element. */
public class ChunkUnavailable {
	public String id;
}
