/*
 * ShowPasswordExpiryWarning and DaysUntilPasswordExpiry are primitives, so absent elements read as
 * false and 0, and both are always written.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The ResponseValidateCredentials message. */
public class ResponseValidateCredentials extends XmlMessage {
	public String ErrorId;
	public MPSError MPSError;
	public boolean ShowPasswordExpiryWarning;
	public int DaysUntilPasswordExpiry;
	public UserIdentityInfo UserIdentityInfo;
}
