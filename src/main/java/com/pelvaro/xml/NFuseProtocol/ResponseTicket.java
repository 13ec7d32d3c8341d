/*
 * Ticket is read as plain text because the field's declared String type, not the Ticket class,
 * drives reading.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseTicket message. */
public class ResponseTicket extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public String Ticket;
}
