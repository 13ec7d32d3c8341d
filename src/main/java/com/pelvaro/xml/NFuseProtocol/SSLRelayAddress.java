/*
 * addresstype is an attribute; SSLRelayAddress holds the element's text.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The SSLRelayAddress element. */
public class SSLRelayAddress {
	public String addresstype;
	public String SSLRelayAddress;
}
