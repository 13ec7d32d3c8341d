package com.pelvaro.xml.MachineControlProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseError message. */
public class ResponseError extends XmlMessage {
	public String ErrorId;
	public ErrorValue ErrorValue;
}
