package com.pelvaro.xml.ConfigProtocol;

/** The ComponentRegInfo element. */
public class ComponentRegInfo {
	public String key;
	public String ComponentRegInfo;
}
