/*
 * Checks an XmlMessage by walking its elements with an enumeration from XmlEnumerationFactory and
 * matching each non-empty string element's value against the regex rule stored under its tag.
 * Collection elements are walked recursively. Validation stops at the first failure, which is
 * either a tag with no rule or a value that does not match. Each failure is reported through
 * traceError, which writes only when tracing is enabled for the configured category and never
 * changes the result.
 */
package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.util.StringRegexMap;
import com.pelvaro.xml.rt.XmlMessage;
import com.pelvaro.xml.rt.enumeration.XmlElement;
import com.pelvaro.xml.rt.enumeration.XmlEnumeration;
import com.pelvaro.xml.rt.enumeration.XmlEnumerationException;
import com.pelvaro.xml.rt.enumeration.XmlEnumerationFactory;

/**
 * This class generates a validation from a StringRegexMap.
 */
public class XmlMessageRegexValidator implements XmlMessageValidator
{
    private final StringRegexMap validationRules;
    private final String traceCategory;


    /**
     * XmlMessageRegexValidator constructor.
     * @param rules a StringRegexMap containing validation rules for Xmlmessage elements.
     * @param traceCategory trace category used when reporting validation failures
     */
    public XmlMessageRegexValidator( final StringRegexMap rules,
                                     final String traceCategory )
    {
        this.validationRules = rules;
        this.traceCategory = traceCategory;
    }


    public XmlMessageRegexValidator( final StringRegexMap rules )
    {
        this( rules, "" );
    }


    public boolean isValid( final XmlMessage message )
    {
        final XmlEnumeration enumeration = XmlEnumerationFactory.getEnumeration( message );
        return validateMessage( enumeration );
    }


    private boolean validateMessage( final XmlEnumeration enumeration )
    {
        boolean isValid = true;

        try
        {
            // isValid is part of the loop condition, so the first failing element ends the loop; a
            // failure returned from a nested collection ends the outer loops as well.
            while ( isValid  &&  enumeration.hasMoreElements() )
            {
                final XmlElement element = enumeration.nextElement();

                // Empty string elements, and elements that are neither strings nor collections,
                // are skipped and leave isValid unchanged, so a message with no checkable elements
                // validates as true.
                if ( element.isString()  &&  !element.isEmpty() )
                {
                    final String elementName = element.getTag();
                    final String elementValue = element.stringValue();

                    isValid = validateItem( elementName, elementValue );
                }
                else if ( element.isCollection() )
                {
                    isValid = validateMessage( element.getEnumeration() );
                }
            }
        }
        catch ( XmlEnumerationException e )
        {
            // A failing enumeration makes the whole message invalid; no single element is to
            // blame, so the element and value fields of the trace are blank.
            isValid = false;
            traceError( "message enumeration failed, " + e.getMessage(), "", "" );
        }

        return isValid;
    }


    /**
     * Validate the given element name and value against the regular expression rules
     * specified when this class was constructed.
     * @param elementName name of the element to validate
     * @param elementValue value of the element to validate
     */
    private boolean validateItem( final String elementName, final String elementValue )
    {
        boolean isValid = true;

        // A tag with no entry in the rule map fails rather than being ignored. For example, a
        // message whose only string element has a tag missing from the map is invalid whatever its
        // value is.
        if ( this.validationRules.containsKey( elementName ) )
        {
            if ( ! validationRules.get( elementName ).isMatch( elementValue ) )
            {
                isValid = false;
                traceError( "element failed to match rule", elementName, elementValue );
            }
        }
        else
        {
            isValid = false;
            traceError( "element not defined in rule set", elementName, elementValue );
        }

        return isValid;
    }


    private void traceError( final String reason, final String element, final String value )
    {
        // The check is made before the message is built, so no concatenation happens when tracing
        // is off.
        if ( Trace.enabled( traceCategory ) )
        {
            Trace.trace( this, "Validation failed, reason: " + reason +
                               "; element: " + element +
                               "; value: " + value );
        }
    }
}
