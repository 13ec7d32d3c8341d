/*
 * RemedyHint collects every RemedyHint child element's text, in document order.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseError message. */
public class ResponseError extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public String[] RemedyHint;
}
