package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/** The RequestCapabilities message. */
public class RequestCapabilities extends XmlMessage {
}
