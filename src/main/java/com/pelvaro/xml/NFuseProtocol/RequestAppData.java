/*
 * Every field maps to a child element in declaration order; the array fields such as AppName and
 * DesiredIconData repeat once per non-null item, and an empty array writes nothing.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestAppData message. */
public class RequestAppData extends XmlMessage {
	public Scope Scope;
	public String ClientName;
	public ClientAddress ClientAddress;
	public String[] AppName;
	public String[] DesiredDetails;
	public DesiredIconData[] DesiredIconData;
	public String[] ServerType;
	public String CRC;
	public String[] ClientType;
	public Credentials Credentials;
	public SessionContext SessionContext;
}
