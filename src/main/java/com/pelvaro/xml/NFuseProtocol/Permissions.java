package com.pelvaro.xml.NFuseProtocol;

/** The Permissions element. */
public class Permissions {
	public String[] PermissionId;
}
