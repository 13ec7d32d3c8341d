/*
 * Validator that accepts every XmlMessage, returning true without inspecting it.
 */
package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.xml.rt.XmlMessage;

public class XmlMessageAcceptingValidator implements XmlMessageValidator {

    public boolean isValid(XmlMessage xmlMsg) {
	return true;
    }

}
