/*
 * AccountInfo is read into an array, and stays null rather than empty when no such elements
 * arrive.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseAccountInfo message. */
public class ResponseAccountInfo extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public AccountInfo[] AccountInfo;
}
