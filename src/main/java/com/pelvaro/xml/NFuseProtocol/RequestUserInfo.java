/*
 * Sends Credentials and a DesiredInfo text child, each omitted when null.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestUserInfo message. */
public class RequestUserInfo extends XmlMessage {
	public Credentials Credentials;
	public String DesiredInfo;
}
