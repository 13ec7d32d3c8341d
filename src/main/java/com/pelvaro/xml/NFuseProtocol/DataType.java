package com.pelvaro.xml.NFuseProtocol;

/** The DataType element. */
public class DataType {
	public String value;
}
