/*
 * LaunchRef is a text child, null when the reply omits it.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseLaunchRef message. */
public class ResponseLaunchRef extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public String LaunchRef;
}
