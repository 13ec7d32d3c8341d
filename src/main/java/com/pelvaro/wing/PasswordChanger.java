package com.pelvaro.wing;

/**
 * Something that can change an expired password; handed out by a PasswordExpiredException.
 */
public interface PasswordChanger {
}
