/*
 * RetryDelayHint is a primitive int child, so it reads as 0 when absent, fails if not an integer,
 * and is always written; each address element carries an addresstype attribute.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseAddress message. */
public class ResponseAddress extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public int RetryDelayHint;
	public String RetryReason;
	public String RetryKey;
	public ServerAddress ServerAddress;
	public SSLRelayAddress SSLRelayAddress;
	public CGPAddress CGPAddress;
	public String TicketTag;
}
