package com.pelvaro.xml.MachineControlProtocol;

/** The ErrorValue element. */
public class ErrorValue {
	public String type;
	public String ErrorValue;
}
