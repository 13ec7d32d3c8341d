package com.pelvaro.xml.AdminProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestChangePassword message. */
public class RequestChangePassword extends XmlMessage {
	public String UserName;
	public Domain Domain;
	public String OldPassword;
	public String NewPassword;
	public Hash Hash;
}
