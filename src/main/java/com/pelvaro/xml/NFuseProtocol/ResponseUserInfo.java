/*
 * UserIdentityInfo nests its own ErrorId, MPSError and repeated ID elements.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseUserInfo message. */
public class ResponseUserInfo extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public UserIdentityInfo UserIdentityInfo;
}
