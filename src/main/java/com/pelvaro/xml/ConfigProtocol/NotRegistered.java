package com.pelvaro.xml.ConfigProtocol;

/** The NotRegistered element. */
public class NotRegistered {
}
