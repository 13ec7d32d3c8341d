package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * This class represents a class that, given an XMLMessage object, can validate the information in that object.
 */
public interface XmlMessageValidator
{
    /**
     * Check if the information in a XmlMessage is valid.
     * @param message XmlMessage object to be validated
     */
    public boolean isValid( final XmlMessage message );
}
