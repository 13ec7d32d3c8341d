package com.pelvaro.wing;

/**
 * Something that can change an expired password. PasswordExpiredException's constructor takes one
 * but does not keep it.
 */
public interface PasswordChanger {
}
