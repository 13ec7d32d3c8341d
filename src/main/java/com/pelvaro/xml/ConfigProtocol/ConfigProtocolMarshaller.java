package com.pelvaro.xml.ConfigProtocol;

import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Reads and writes ConfigProtocol documents; the message classes are the ones in this package.
 */
public class ConfigProtocolMarshaller extends XmlMarshall
{
	public ConfigProtocolMarshaller (Integer major, Integer minor)
	{
		super ("ConfigProtocol", major, minor);
	}
}
