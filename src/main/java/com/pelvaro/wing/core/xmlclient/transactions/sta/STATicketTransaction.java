/*
 * Builds a Secure Ticketing Authority ticket request from values set beforehand, sends it and
 * keeps the parts of a successful reply for the getters. The setters only store their arguments,
 * so every one that matters must run before TransactImpl. TransactImpl checks the two allowed-type
 * arrays, copies each optional value into the request only when it is non-null, and looks at the
 * first message of the reply. A ResponseTicket without an ErrorId fills the five result fields. An
 * error reply goes to handleResponseError, and any other message type raises WireException.
 */
package com.pelvaro.wing.core.xmlclient.transactions.sta;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.ParsedTransaction;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.CtxSTAProtocol.Control;
import com.pelvaro.xml.CtxSTAProtocol.CtxSTAProtocolMarshaller;
import com.pelvaro.xml.CtxSTAProtocol.RequestTicket;
import com.pelvaro.xml.CtxSTAProtocol.ResponseError;
import com.pelvaro.xml.CtxSTAProtocol.ResponseTicket;
import com.pelvaro.xml.CtxSTAProtocol.TicketData;
import com.pelvaro.xml.CtxSTAProtocol.Value;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Iterator;
import java.util.Map;

/**
 * A Secure Ticketing Authority request
 * 
 */
public class STATicketTransaction extends ParsedTransaction
{
    /**
     * Both arrays must be non-null and hold at least one element when TransactImpl runs, or it
     * throws InternalException; the elements themselves are not checked.
     */
    private String[] allowedTicketTypes;
    private String[] allowedAuthorityIDTypes;
    private String data;
    private String xData;
    /**
     * Keys and values are cast to String when the request is built, so a map holding other types
     * fails with ClassCastException at that point.
     */
    private Map  values;
    private Boolean refreshable;
    
    /**
     * These stay null until a ResponseTicket without an ErrorId is read. TransactImpl never clears
     * them, so a failed later run leaves the earlier values in place.
     */
    private String ticket;
    private String ticketType;
    private String ticketVersion;
    private String authorityID;
    private String authorityType;
    
    
    public STATicketTransaction(
        IOConfig ioConfig,
        String   transport,
        String   host,
        int      port,
        String   path) throws WireException
    {
        // No SSL relay host or port is passed, unlike the NFuse constructor with a relay port.
        super(ioConfig,transport,host,port,path);
    }   // STATicketTransaction()


    // set what ticket type we will accept
    public void setAllowedTicketType(String ticketType)
    {
        // Wraps the single type in a one-element array, replacing any array set before. A null
        // argument still passes the length check, because the array's length is 1.
        allowedTicketTypes = new String[]{ ticketType };
        
    }   // setAllowedTicketType()
    
    
    public void setAllowedTicketTypes(String[] ticketTypes)
    {
        // Stores the caller's array reference, not a copy, so changes the caller makes to it
        // before TransactImpl runs reach the request.
        allowedTicketTypes = ticketTypes;
        
    }   // setAllowedTicketTypes()
    
    
    public void setAllowedAuthorityIDType(String authorityIDType)
    {
        allowedAuthorityIDTypes = new String[]{ authorityIDType };

    }   // setAllowedAuthorityIDType()

    
    public void setAllowedAuthorityIDTypes(String[] authorityIDTypes)
    {
        allowedAuthorityIDTypes = authorityIDTypes;

    }   // setAllowedAuthorityIDTypes()
    
    
    public void setData(String data)
    {
        this.data = data;
        
    }   // setData()
    

    public void setXData(String data)
    {
        this.xData = data;
        
    }   // setXData()
    
    
    public void setValues(Map values)
    {
        this.values = values;
        
    }   // setValues()
    
    
    public void setRefreshable(Boolean refreshable)
    {
        this.refreshable = refreshable;
        
    }   // setRefreshable()
    

    public String getTicket()
    {
        return ticket;
        
    }   // getTicket()
    

    public String getTicketType()
    {
        return ticketType;
        
    }   // getTicketType()

    
    public String getTicketVersion()
    {
        return ticketVersion;
        
    }   // getTicketVersion()
    
    
    public String getAuthorityID()
    {
        return authorityID;
        
    }   // getAuthorityID()
    
    
    public String getAuthorityType()
    {
        return authorityType;
        
    }   // getAuthorityType()
    
    

    /**
     * Performs the actual work on a STA transaction.  Requests a ticket from the
     * Secure Ticketing Authority.
     * 
     * @throws TransactionStatusException
     * @throws WireException
     */
    public void TransactImpl() throws TransactionStatusException, WireException
    {
        // build service request
        RequestTicket request = new RequestTicket();

        // validate mandatory inputs
        if ((null == allowedTicketTypes) || (1 > allowedTicketTypes.length)
            || (null == allowedAuthorityIDTypes) || (1 > allowedAuthorityIDTypes.length))
        {
            throw new InternalException("InternalError");
        }   // if
        
        // set mandatory values
        request.AllowedTicketType   = allowedTicketTypes;
        request.AllowedAuthorityIDType = allowedAuthorityIDTypes;
    
        // set passed optional values
        if (null != data)
        {
            request.Data = data;
        }   // if
        if (null != xData)
        {
            request.XData = xData;
        }   // if
        // The size is read once and the key iterator is advanced exactly that many times. A map
        // with two entries yields Value[2], filled in the map's iteration order.
        if (null != values)
        {
            int count = values.size();
            request.TicketData = new TicketData();
            request.TicketData.Value = new Value[count];
            
            // loop on every entry in the map
            Iterator keys = values.keySet().iterator();
            for (int i=0 ; i<count ; i++)
            {
                String name = (String)keys.next();
                // Whitespace-only names are rejected as well as null ones; for example " " trims
                // to length 0 and throws.
                if ((null == name) || (1 > name.trim().length()))
                {
                    throw new IllegalArgumentException("names not allowed to be null");
                }   // if
                // A key mapped to null throws here, midway through building the request and before
                // anything is sent.
                String value = (String)values.get(name);
                if (null == value)
                {
                    throw new IllegalArgumentException("values not allowed to be null");
                }   // if
                
                // create and put ticket data entry into place
                Value entry = new Value();
                entry.name = name;
                entry.Value = value;
                request.TicketData.Value[i] = entry;
            }   // for
        }   // if
        // Control is created only when refreshable was set. Boolean.FALSE still creates it,
        // carrying false, while null leaves the element out.
        if (null != refreshable)
        {
            request.Control = new Control();
            request.Control.Refreshable  = refreshable;
        }   // if
    
        // fire it off and get the result
        XmlMessage[] rx = sendAndReceiveXmlMessage(request);
        
        // check result
        XmlMessage response = rx[0]; 
        // Only rx[0] is examined; any further messages in the reply are ignored.
        if (response instanceof ResponseTicket)
        {
            ResponseTicket responseTicket = (ResponseTicket)response;
            // With an ErrorId present, the result fields are left unchanged and the reply goes to
            // handleResponseError instead.
            if (null != responseTicket.ErrorId)
            {
                handleResponseError(responseTicket);
            }
            else
            {
                // fill in return fields
                ticket = responseTicket.Ticket.Ticket;
                ticketType = responseTicket.Ticket.ticketType;
                ticketVersion = responseTicket.TicketVersion;
                authorityID = responseTicket.AuthorityID.AuthorityID;
                authorityType = responseTicket.AuthorityID.authorityType;
            }   // if/else
        }
        else if (response instanceof ResponseError)
        {
            handleResponseError(response);
        }
        else
        {
            // we have no idea what we've received - throw something
            throw new WireException("BadCharlotteSyntax");
        }   // if/else
        
    }   // TransactImpl()
    

    protected XmlMarshall getProtocolMarshaller()
    {
        // Returns a new marshaller on each call rather than sharing one instance.
        return new CtxSTAProtocolMarshaller(new Integer(1), new Integer(0));

    }   // getProtocolMarshaller()
    

}   // class STATicketTransaction
