package com.pelvaro.xml.NFuseProtocol;

/** The AppOnDesktop element. */
public class AppOnDesktop {
	public String value;
}
