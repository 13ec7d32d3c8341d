package com.pelvaro.xml.MachineControlProtocol;

/** The Credentials element. */
public class Credentials {
	public String AnonymousUser;
	public String UserName;
	public Domain Domain;
	public String LinkAuthenticated;
	public Password Password;
	public ID[] ID;
}
