/*
 * TimetoLive is an Integer child element; while null it is omitted, and on reading it must parse
 * as an integer.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestLaunchRef message. */
public class RequestLaunchRef extends XmlMessage {
	public String TicketTag;
	public String LaunchRefType;
	public String DeviceId;
	public SessionContext SessionContext;
	public Integer TimetoLive;
	public Credentials Credentials;
}
