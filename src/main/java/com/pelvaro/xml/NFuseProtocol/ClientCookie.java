/*
 * name and target are attributes; the ClientCookie field is the element's text.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The ClientCookie element. */
public class ClientCookie {
	public String name;
	public String target;
	public String ClientCookie;
}
