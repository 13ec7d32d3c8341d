/*
 * ServerType, ClientType and SessionType repeat as text child elements; the other fields become
 * single child elements when non-null.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestReconnectSessionData message. */
public class RequestReconnectSessionData extends XmlMessage {
	public String[] ServerType;
	public String[] ClientType;
	public SessionContext SessionContext;
	public String ClientName;
	public String DeviceId;
	public String[] SessionType;
	public Credentials Credentials;
}
