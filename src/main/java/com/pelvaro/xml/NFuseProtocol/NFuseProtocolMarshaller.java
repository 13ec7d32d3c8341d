package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Reads and writes NFuseProtocol documents; the message classes are the ones in this package.
 */
public class NFuseProtocolMarshaller extends XmlMarshall
{
	public NFuseProtocolMarshaller (Integer major, Integer minor)
	{
		super ("NFuseProtocol", major, minor);
	}
}
