package com.pelvaro.xml.MachineControlProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponsePowerOffMachine message. */
public class ResponsePowerOffMachine extends XmlMessage {
	public String ErrorId;
	public ErrorValue ErrorValue;
}
