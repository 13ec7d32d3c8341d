package com.pelvaro.xml.MachineControlProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestPowerOffMachine message. */
public class RequestPowerOffMachine extends XmlMessage {
	public Credentials Credentials;
	public SessionContext SessionContext;
	public String MachineName;
}
