/*
 * Every field is a child element; each non-null ID array slot is written as its own ID element.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The Credentials element. */
public class Credentials {
	public String AnonymousUser;
	public String UserName;
	public Domain Domain;
	public String LinkAuthenticated;
	public Password Password;
	public ID[] ID;
}
