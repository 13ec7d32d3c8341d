package com.pelvaro.xml.NFuseProtocol;

/** The SoundType element. */
public class SoundType {
	public String SoundType;
}
