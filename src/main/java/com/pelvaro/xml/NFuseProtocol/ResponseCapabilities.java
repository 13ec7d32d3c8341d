/*
 * Each CapabilityId element's text becomes one item of the array.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseCapabilities message. */
public class ResponseCapabilities extends XmlMessage {
	public CapabilityId[] CapabilityId;
}
