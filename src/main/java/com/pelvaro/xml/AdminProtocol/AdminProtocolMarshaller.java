package com.pelvaro.xml.AdminProtocol;

import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Reads and writes AdminProtocol documents; the message classes are the ones in this package.
 */
public class AdminProtocolMarshaller extends XmlMarshall
{
	public AdminProtocolMarshaller (Integer major, Integer minor)
	{
		super ("AdminProtocol", major, minor);
	}
}
