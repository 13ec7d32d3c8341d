package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseRegistration message. */
public class ResponseRegistration extends XmlMessage {
	public String ErrorId;
}
