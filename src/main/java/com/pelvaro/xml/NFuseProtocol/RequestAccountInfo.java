/*
 * A message whose only content is repeated ID child elements.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestAccountInfo message. */
public class RequestAccountInfo extends XmlMessage {
	public ID[] ID;
}
