/*
 * Checks a validator built from a map of element and attribute names to regular expressions: it
 * accepts a RequestAddress whose values all match, and rejects one that has a bad value, a
 * non-empty field without a rule, or a bad attribute inside the nested ClientAddress.
 */
package com.pelvaro.wing.core.xmlclient.util;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaro.wing.util.StringRegexMap;
import com.pelvaro.xml.NFuseProtocol.ClientAddress;
import com.pelvaro.xml.NFuseProtocol.RequestAddress;
import org.junit.jupiter.api.Test;

class XmlMessageRegexValidatorTest
{
    private final XmlMessageRegexValidator validator = new XmlMessageRegexValidator( rules() );

    private static StringRegexMap rules()
    {
        StringRegexMap rules = new StringRegexMap();
        // One map serves both kinds of name: addresstype is the attribute on the nested
        // ClientAddress, and ClientAddress is also the key for that element's text.
        rules.put( "ClientName", "[A-Za-z0-9]+" );
        rules.put( "addresstype", "dns|ipv4" );
        rules.put( "ClientAddress", "[a-z0-9.]+" );
        rules.put( "RetryKey", "[0-9]+" );
        return rules;
    }

    /** ClientName, then ClientAddress (attribute and text) nested, then RetryKey. */
    private static RequestAddress request( String name, String type, String address, String retryKey )
    {
        RequestAddress request = new RequestAddress();
        request.ClientName = name;
        request.ClientAddress = new ClientAddress();
        request.ClientAddress.addresstype = type;
        request.ClientAddress.ClientAddress = address;
        request.RetryKey = retryKey;
        return request;
    }

    @Test
    void acceptsMessageMatchingTheRules()
    {
        RequestAddress request = request( "host1", "dns", "pc.example", "42" );
        request.ClientType = "";   // empty strings pass, even without a rule
        assertTrue( validator.isValid( request ) );
    }

    @Test
    void rejectsBadValueUnknownTagAndBadNestedValue()
    {
        // The space in "host 1" falls outside [A-Za-z0-9]+, so the name alone makes the message
        // invalid.
        assertFalse( validator.isValid( request( "host 1", "dns", "pc.example", "42" ) ) );
        RequestAddress unknown = request( "host1", "dns", "pc.example", "42" );
        // ClientType has no rule, so a non-empty value fails.
        unknown.ClientType = "ica30";
        assertFalse( validator.isValid( unknown ) );
        // the nested failure must not be undone by the valid RetryKey after it
        assertFalse( validator.isValid( request( "host1", "uri", "pc.example", "42" ) ) );
    }
}
