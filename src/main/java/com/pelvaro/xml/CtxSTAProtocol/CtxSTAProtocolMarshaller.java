package com.pelvaro.xml.CtxSTAProtocol;

import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Reads and writes CtxSTAProtocol documents; the message classes are the ones in this package.
 */
public class CtxSTAProtocolMarshaller extends XmlMarshall
{
	public CtxSTAProtocolMarshaller (Integer major, Integer minor)
	{
		super ("CtxSTAProtocol", major, minor);
	}
}
