/*
 * Same fields as RequestUserInfo; only the message element name differs on the wire.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestValidateCredentials message. */
public class RequestValidateCredentials extends XmlMessage {
	public Credentials Credentials;
	public String DesiredInfo;
}
