package com.pelvaro.xml.MachineControlProtocol;

import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Reads and writes MachineControlProtocol documents; the message classes are the ones in this package.
 */
public class MachineControlProtocolMarshaller extends XmlMarshall
{
	public MachineControlProtocolMarshaller (Integer major, Integer minor)
	{
		super ("MachineControlProtocol", major, minor);
	}
}
