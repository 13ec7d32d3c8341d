/*
 * Holds a mutable description of a failed service request: the request class, error id, arguments,
 * internal error type and value, a property map and suggested resolutions. Only the request class
 * is checked, once, at construction; every other field may stay null. Setters store the given
 * array or map reference and getters return that same reference. toString builds a one-line
 * summary that includes only the non-null optional parts, using arrayToString for arrays and
 * mapToString for the property map.
 */
package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wing.types.ErrorResolution;
import com.pelvaro.wing.util.Strings;

import java.util.Iterator;
import java.util.Map;

/**
 * Class which encapsulates information about an XMLService error.
 */
public class XmlServiceErrorInfo
{
    private String   requestClass          = null;
    private String   errorId               = null;
    private String[] args                  = null;
    private String   internalErrorType     = null;
    private String   internalErrorValue    = null;
    private Map      properties            = null;
    private ErrorResolution[] resolutions  = null;

    public XmlServiceErrorInfo( final String requestClass, final String errorId )
    {
        // A request class that Strings.isEmpty reports as empty is rejected. errorId is not
        // checked and may be null.
        if ( Strings.isEmpty( requestClass ) )
        {
            throw new IllegalArgumentException( "Must specify a request class" );
        }

        this.requestClass = requestClass;
        this.errorId      = errorId;
    }

    public XmlServiceErrorInfo( final String requestClass,
                                final String errorId,
                                final String[] args )
    {
        // Chaining to the two-argument constructor applies the same request-class check before the
        // arguments are stored.
        this( requestClass, errorId );
        this.args = args;
    }

    public String getRequestClass()
    {
        return requestClass;
    }

    public String getErrorId()
    {
        return errorId;
    }

    public void setErrorId( final String errorId )
    {
        this.errorId = errorId;
    }

    public String[] getArguments()
    {
        return args;
    }

    public void setArguments( final String[] args )
    {
        this.args = args;
    }

    public Map getProperties()
    {
        return properties;
    }

    public void setSuggestedResolutions( final ErrorResolution[] resolutions )
    {
        this.resolutions = resolutions;
    }

    public ErrorResolution[] getSuggestedResolutions()
    {
        return resolutions;
    }

    public void setProperties( final Map properties )
    {
        this.properties = properties;
    }

    public String getInternalErrorType()
    {
        return internalErrorType;
    }

    /**
     * Set the type of the internal error that occurred
     * @param internalErrorType
     */
    public void setInternalErrorType( final String internalErrorType )
    {
        this.internalErrorType = internalErrorType;
    }

    public String getInternalErrorValue()
    {
        return internalErrorValue;
    }

    /**
     * Set a message describing the internal error that occurred
     * @param internalErrorValue
     */
    public void setInternalErrorValue( final String internalErrorValue )
    {
        this.internalErrorValue = internalErrorValue;
    }


    /**
     * Display information about this error object.
     */
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        // A null errorId is concatenated as the text null, giving for example XmlServiceErrorInfo
        // for error ID "null".
        buffer.append( "XmlServiceErrorInfo for error ID \"" + errorId + "\" " );
        buffer.append( "[" );
        buffer.append( "Request class: " + requestClass + "; " );

        // Each optional part is appended only when it is non-null, always in the order arguments,
        // internal type, internal value, properties, resolutions, and each part ends with its own
        // separator.
        if ( args != null )
        {
            buffer.append( arrayToString( "Arguments", args ) );
        }
        if ( internalErrorType != null )
        {
            buffer.append( "Internal error type: " + internalErrorType + "; " );
        }
        if ( internalErrorValue != null )
        {
            buffer.append( "Internal error value: " + internalErrorValue + "; " );
        }
        if ( properties != null )
        {
            buffer.append( mapToString( "Properties", properties ) );
        }
        if ( resolutions != null )
        {
            // Each ErrorResolution is rendered by its own toString through
            // StringBuffer.append(Object).
            buffer.append( arrayToString( "Suggested Resolutions", resolutions ) );
        }

        buffer.append( "]" );
        return buffer.toString();
    }


    /**
     * Return a string describing an array
     */
    private String arrayToString( final String label,
                                  final Object[] objects )
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append( label + ": " );

        // A comma is written before every element except the first. For label Arguments and
        // {"a","b"} the result is "Arguments: a,b; ", and an empty array gives "Arguments: ; ".
        for ( int i = 0; i < objects.length; i++ )
        {
            if ( i > 0 )
            {
                buffer.append( "," );
            }
            buffer.append( objects[i] );
        }
        buffer.append( "; " );

        return buffer.toString();
    }


    /**
     * Return a string describing a Map
     */
    private String mapToString( final String label,
                                final Map map )
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append( label + ": " );

        // Only the values are printed, not the keys, in the map's own iteration order. For a map
        // holding k to v the result is "Properties: v;", with no space after the semicolon.
        final Iterator iterator = map.keySet().iterator();
        // first stays true only until the first value is written, so commas appear only between
        // values.
        boolean first = true;
        while ( iterator.hasNext() )
        {
            if ( ! first )
            {
                buffer.append( "," );
            }
            else
            {
                first = false;
            }
            // Each value is looked up again by its key; a null value is appended as the text null.
            buffer.append( map.get( iterator.next() ) );
        }
        buffer.append( ";" );

        return buffer.toString();
    }
}
