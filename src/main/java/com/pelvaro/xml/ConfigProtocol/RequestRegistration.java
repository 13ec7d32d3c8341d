package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestRegistration message. */
public class RequestRegistration extends XmlMessage {
	public String ComponentInstanceId;
	public String ComponentVersion;
	public ComponentRegInfo[] ComponentRegInfo;
}
