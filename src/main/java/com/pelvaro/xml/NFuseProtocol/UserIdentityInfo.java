/*
 * ErrorId, MPSError and repeated ID elements, all written as children.
 */
package com.pelvaro.xml.NFuseProtocol;

/** The UserIdentityInfo element. */
public class UserIdentityInfo {
	public String ErrorId;
	public MPSError MPSError;
	public ID[] ID;
}
