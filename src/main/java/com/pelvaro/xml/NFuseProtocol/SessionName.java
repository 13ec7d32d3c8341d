/*
 * InName and SessionId are text children; HostId nests with a type attribute.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The SessionName element. */
public class SessionName {
	public String InName;
	public HostId HostId;
	public String SessionId;
}
