package com.pelvaro.xml.AdminProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseChangePassword message. */
public class ResponseChangePassword extends XmlMessage {
	public String ErrorId;
}
