package com.pelvaro.xml.AdminProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseError message. */
public class ResponseError extends XmlMessage {
	public String ErrorId;
}
