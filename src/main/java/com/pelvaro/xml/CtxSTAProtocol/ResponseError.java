package com.pelvaro.xml.CtxSTAProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseError message. */
public class ResponseError extends XmlMessage {
	public String ErrorId;
}
