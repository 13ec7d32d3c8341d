package com.pelvaro.wing.core.xmlclient.util;

/**
 * A name and value with the target they apply to, e.g. a client cookie returned with an
 * application list. Any of the three may be null.
 */
public class NameValueTargetTriplet extends NameValuePair {

	private String target;

	public NameValueTargetTriplet(String name, String value, String target) {
		super(name, value);
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
