/*
 * A smaller credentials element than the NFuseProtocol one: no LinkAuthenticated and no ID
 * children.
 */
package com.pelvaro.xml.PNAgentProtocol;

/** The Credentials element. */
public class Credentials {
	public String AnonymousUser;
	public String UserName;
	public Domain Domain;
	public Password Password;
}
