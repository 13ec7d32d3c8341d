/*
 * Every field is a child element written in declaration order; ClientCookie and Flags repeat, and
 * null fields are left out.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestAddress message. */
public class RequestAddress extends XmlMessage {
	public Name Name;
	public String ClientName;
	public String ClientType;
	public ClientAddress ClientAddress;
	public ServerAddress ServerAddress;
	public ClientCookie[] ClientCookie;
	public String[] Flags;
	public Credentials Credentials;
	public String RetryKey;
	public SessionContext SessionContext;
}
