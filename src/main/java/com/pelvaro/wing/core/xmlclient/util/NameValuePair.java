package com.pelvaro.wing.core.xmlclient.util;

/**
 * A name and its value, e.g. a client cookie sent with an address request.
 */
public class NameValuePair {

	private String name;
	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
