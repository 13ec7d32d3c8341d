package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.core.xmlclient.util.NameValuePair;
import com.pelvaro.xml.NFuseProtocol.ClientAddress;
import com.pelvaro.xml.NFuseProtocol.ClientCookie;
import com.pelvaro.xml.NFuseProtocol.HostId;
import com.pelvaro.xml.NFuseProtocol.Name;
import com.pelvaro.xml.NFuseProtocol.RequestAddress;
import com.pelvaro.xml.NFuseProtocol.ResponseAddress;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.SSLRelayAddress;
import com.pelvaro.xml.NFuseProtocol.ServerAddress;
import com.pelvaro.xml.NFuseProtocol.SessionName;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Use the Nfuse address transaction type to resolve addresses based
 * on names of things like Applications.
 */
public class AddressTransaction extends NFuseAccessConditionTransaction
{
    
    /**
     * Initialize with an Access Condition object, master service object,
     * and an address type.
     * @param ioConfig The IOConfig object defining the attributes of the communication
     * channel.
     * @param mpsService the master service object.
     * @param addressType the server address type to request.
     */
    public AddressTransaction(final IOConfig ioConfig, MPSService mpsService, 
                              final String addressType) throws WireException
    {
        // addressType is stored as given and sent as the requested ServerAddress type.
        super(ioConfig, mpsService);
        this.addressType = addressType;
    }

    /**
     * Set the name of the application to resolve.
     * @param nameToResolve the application's name
     */
    public void setNameToResolve(String nameToResolve)
    {
        this.nameToResolve = nameToResolve;
    }
    
    /**
     * Set the resource friendly name of the resource we are trying to resolve.
     */
    public void setResourceFriendlyName(String resourceFriendlyName)
    {
        this.resourceFriendlyName = resourceFriendlyName;
    }

    /**
     * Set the access token
     */
    public void setAccessToken(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }
    
    /**
     * Set the client name.
     */
    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }
    
    /**
     * Set whether the alternate address is requested.
     */
    public void setAlternate(boolean alternate)
    {
        this.alternate = alternate;
    }
    
    /**
     * Set whether to ignore server load in resource selection.
     */
    public void setNoLoadBiasFlag(boolean noLoadBias)
    {
        this.noLoadBias = noLoadBias;
    }
    
    /**
     * Set the client address.
     * @param clientAddr the client's address.
     */
    public void setClientAddress(String clientAddr)
    {
        this.clientAddress = clientAddr;
    }
    
    /**
     * Set the type of the client address.
     */
    public void setClientAddressType(String clientAddressType)
    {
        this.clientAddressType = clientAddressType;
    }
    
    /**
     * Set the host ID.
     */
    public void setHostId(String hostId)
    {
        this.hostId = hostId;
    }
    
    /**
     * Set the host id type.
     */
    public void setHostIdType(String hostIdType)
    {
        this.hostIdType = hostIdType;
    }
    
    /**
     * Set the session id.
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
    
    /**
     * Add a collection of cookies to add to the request packet.
     */
    public void setClientCookies(NameValuePair[] cookies)
    {
        this.clientCookies = cookies;
    }
    
    /**
     * Set the client type.
     */
    public void setClientType(String clientType)
    {
        this.clientType = clientType;
    }

    /**
     * Assign a retry key to the transaction.
     */
    public void setRetryKey(String retryKey)
    {
        this.retryKey = retryKey;
    }
    
    /**
     * Last leg of the transaction.  This sends and waits on the network for the transaction
     * to complete.
     * @throws TransactionStatusException Indicates an error from the XML space.
     * @throws WireException Indicates an XML syntax error.
     */
    public void TransactImpl() throws TransactionStatusException, WireException
    {
        // Check that the service can handle the credentials of this access token.
        checkIntegratedAuthCapability(this.accessToken);
        
        // Initialize the transaction data in this scope.
        final RequestAddress requestAddress = new RequestAddress();
        // This first instance is replaced by the cast response below and is never read before
        // that.
        ResponseAddress responseAddress = new ResponseAddress();

        // All Address transaction require resource names.
        if (this.nameToResolve == null)
        {
            // This runs after the integrated-auth capability check, so that check happens even
            // when no name is set.
            throw new InternalException("InternalError");
        }

        // Set the name(s).
        final Name name = new Name();
                                
        // Instead of an AppName, we can send a SessionName if we know a HostId.  We need to
        // have the hostID (name of server that session is on), the InName (session name) and
        // the sessionID (session ID).
        if ((this.hostId != null) && (this.hostIdType != null) && (this.sessionId != null))
        {
            // A SessionName is sent only when the host id, its type and the session id are all
            // set. If any one is missing, the name goes out as an AppName and the other two are
            // ignored.
            final HostId hostIdObj = new HostId();
            hostIdObj.type = this.hostIdType;
            hostIdObj.HostId = this.hostId;
            
            final SessionName sessionNameObj = new SessionName();
            sessionNameObj.InName = this.nameToResolve;
            sessionNameObj.HostId = hostIdObj;
            sessionNameObj.SessionId = this.sessionId;
        
            name.SessionName = sessionNameObj;
        }
        else
        {
            name.AppName = this.nameToResolve;
        }
        
        
        requestAddress.Name = name;
        
        // Set the client name, if it exist.
        if (this.clientName != null)
        {
            requestAddress.ClientName = this.clientName;
        }

        // Set the client type, if it exists.
        if (this.clientType != null)
        {
            requestAddress.ClientType = this.clientType;
        }
        
        // Set the client address if we have it.
        if (this.clientAddress != null && this.clientAddressType != null)
        {
            // An address or a type on its own is dropped. Both must be set.
            final ClientAddress clientAddressReq = new ClientAddress();
            clientAddressReq.addresstype = this.clientAddressType;
            clientAddressReq.ClientAddress = this.clientAddress;
                        
            requestAddress.ClientAddress = clientAddressReq;
        }
        
        // Set the address type we are requesting.
        final ServerAddress serverAddressRequest = new ServerAddress();
        serverAddressRequest.addresstype = this.addressType;
        requestAddress.ServerAddress = serverAddressRequest;
        
        // Set the client cookies into the request message, if we have any.
        if (this.clientCookies != null)
        {
            // Cookies keep their order. An empty array sends an empty ClientCookie array, while
            // null leaves the field unset.
            requestAddress.ClientCookie = new ClientCookie[this.clientCookies.length];
            for (int i = 0; i < this.clientCookies.length; ++i)
            {
                final ClientCookie cookie = new ClientCookie();
                cookie.name = this.clientCookies[i].getName();
                cookie.ClientCookie = this.clientCookies[i].getValue();
                requestAddress.ClientCookie[i] = cookie;
            }
        }
        
        // Set the flags depending on whether the booleans are set.
        ArrayList flags = new ArrayList(2);
        
        // Flags are added in a fixed order: alt-addr first, then no-load-bias.
        if (this.alternate)
        {
            flags.add("alt-addr");
        }
        
        if (this.noLoadBias)
        {
            flags.add("no-load-bias");
        }
        
        // With neither flag set, Flags stays unset rather than holding an empty array.
        if (flags.size() > 0)
        {
            requestAddress.Flags = (String[]) flags.toArray(new String[flags.size()]);
        }
        
        // If the access token is null or we've been given a guest token, then
        // we skip this access condition attribute.
        if ((this.accessToken != null) && !(this.accessToken instanceof GuestToken))
        {
            // Credentials are left unset for a null token or a GuestToken. Any other token is
            // converted using the service's integrated-auth setting and whether the service needs
            // SIDs.
            final boolean integratedAuth = 
                getMPSService().getConnectionConfig().getIntegratedAuthentication();

            final boolean requiresSid = 
                queryServiceRequiresSids(this.accessToken);
            
            requestAddress.Credentials = 
                AccessTokenConverter.accessTokenToNFuseCredentials(this.accessToken,
                                                                   integratedAuth,
                                                                   requiresSid);
        }
        
        // Add the retry key if we have it.
        if (this.retryKey != null)
        {
            requestAddress.RetryKey = this.retryKey;
        }
        
        // Copy the access conditions into the session context structure.
        requestAddress.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(super.accessConditions);
        
        // The request is sent with this.accessToken, even when it is null or a GuestToken.
        XmlMessage []  responses = sendAndReceiveXmlMessage(requestAddress, this.accessToken);
        
        // We will only send a single message out, so only extract the first
        // element in the response array.
        final XmlMessage xmlMessage = responses[0];
        
        // Check for properly receiving the response we were expecting.
        if (xmlMessage instanceof ResponseAddress)
        {
            final ResponseAddress addressResponse = (ResponseAddress) xmlMessage;
            
            if (addressResponse.ErrorId != null)
            {
                // A retry required error passes the retry metadata up to the
                // application layer in a map.
                if (addressResponse.ErrorId.equals("retry-required"))
                {
                    final HashMap errorInfo = new HashMap(3);
                    // A hint of zero or less keeps the default. Example: a RetryDelayHint of 0
                    // gives 5, and 12 gives 12.
                    Integer delayHint = new Integer(DEFAULT_RETRY_DELAY_HINT);
                    
                    // If the value is set by the XML service, we override
                    // the default value initialized with above.
                    if (addressResponse.RetryDelayHint > 0)
                    {
                        delayHint = new Integer(addressResponse.RetryDelayHint);
                    }
                    
                    // These three fixed keys make up the map handed to handleResponseError with
                    // the response.
                    errorInfo.put("RetryDelayHint", 
                                  delayHint);
                    errorInfo.put("RetryReason", 
                                  addressResponse.RetryReason);        
                    errorInfo.put("RetryKey",
                                  addressResponse.RetryKey);
                    
                    handleResponseError(addressResponse, errorInfo);
                }
                // These errors are reported with the user identity and the
                // resource name as error arguments.
                else if (addressResponse.ErrorId.equals("no-available-workstation") ||
                         addressResponse.ErrorId.equals("connection-refused") ||
                         addressResponse.ErrorId.equals("workstation-in-maintenance"))
                {
                    // Falls back to the name being resolved when no friendly name was set. With no
                    // access token the user identity argument is null.
                    String resourceName = this.resourceFriendlyName != null ? 
                                          this.resourceFriendlyName : this.nameToResolve;
                    String userIdentity = this.accessToken != null ? 
                                          this.accessToken.getUserIdentity() : null;
                    
                    handleResponseError(addressResponse, new String [] { userIdentity,
                                                                         resourceName });
                }
                else
                {
                    handleResponseError(addressResponse);
                }
            }
            
            // If not, we continue unmarshalling the response into the data
            // for this class.
            responseAddress = (ResponseAddress) xmlMessage;
            
            final ServerAddress serverAddress = responseAddress.ServerAddress;
            final SSLRelayAddress sslRelayAddress = responseAddress.SSLRelayAddress;
            
            if (sslRelayAddress != null)
            {
                this.sslRelayAddress = sslRelayAddress.SSLRelayAddress;
                this.sslRelayAddressType = AddressType.parse(sslRelayAddress.addresstype);
            }
            else
            {
                // Cleared so that a reused transaction does not report the relay address from an
                // earlier response.
                this.sslRelayAddress = null;
            }
                        
            // A successful response must carry a ServerAddress. The SSL relay and CGP addresses
            // are optional.
            this.serverAddress = serverAddress.ServerAddress;
            this.serverAddressType = AddressType.parse(serverAddress.addresstype);
            
            this.ticketTag = responseAddress.TicketTag;
            
            // Parse/store the CGPAddress if one was returned.
            if (responseAddress.CGPAddress != null)
            {
                this.cgpAddress = responseAddress.CGPAddress.CGPAddress;
                this.cgpAddressType = AddressType.parse(responseAddress.CGPAddress.addresstype);
            }
        }
        else if (xmlMessage instanceof ResponseError)
        {
            handleResponseError(xmlMessage);
        }
        else
        {
            // If we've received some data other than the type we've expected,
            // it's data syntax.
            throw new WireException("BadCharlotteSyntax");
        }
    }
    
    /**
     * Get the server address.
     */
    public String getServerAddress()
    {
        return this.serverAddress;
    }

    /**
     * Get the server address type.
     */
    public AddressType getServerAddressType()
    {
        return this.serverAddressType;
    }
    
    /**
     * Get the ssl relay address
     */
    public String getSSLRelayAddress()
    {
        return this.sslRelayAddress;
    }
    
    /**
     * Get the SSL relay address type
     */
    public AddressType getSSLRelayAddressType()
    {
        return this.sslRelayAddressType;
    }
    
    /**
     * Get the ticket tag
     */
    public String getTicketTag()
    {
        return this.ticketTag;
    }
    
    /**
     * Get the CGP address if it was set.
     */
    public String getCGPAddress()
    {
        return this.cgpAddress;
    }
    
    /**
     * Get the CGP address type if it was set.
     */
    public AddressType getCGPAddressType()
    {
        return this.cgpAddressType;
    }
    
    // The name that the caller wants resolved.
    private String nameToResolve;
    
    /** The friendly resource name that the application layer may want error messages displayed for. */
    private String resourceFriendlyName;
    
    // The client's name.
    private String clientName;
    
    // The client's address.
    private String clientAddress;
    
    // The type of the client address specified.
    private String clientAddressType;
    
    // Give the alternate server address - if false, then give the best address.
    private boolean alternate;
    
    // Whether to ignore server load in resource allocation.
    private boolean noLoadBias;
    
    // The users credentials for authenticating to an IMA XML service.
    private AccessToken accessToken;
    
    // The server address doing the actual address resolution request.
    private String serverAddress;
    
    // The type of the server address.
    private AddressType serverAddressType;
    
    // The ssl relay address - could be null or empty
    private String sslRelayAddress;
    
    // the ssl relay address type
    private AddressType sslRelayAddressType;
    
    // the ticket tag associated with the ICA session
    private String ticketTag;
    
    // The address type we are building this transaction to query for.
    private String addressType;
    
    // The array of zero or more client cookies.  Could be null.
    private NameValuePair [] clientCookies;
    
    // The CGP address returned from the server.  Can be null if not a request parameter.
    private String cgpAddress = null;
    
    // The CGP address type returned from the server.  Can be null if not a request parameter.
    private AddressType cgpAddressType = null;
    
    // The retry key as assigned by a previous AddressTransaction.
    private String retryKey = null;
    
    /** The HostId string to use - if we are going in through port sharing on the server. */
    private String hostId = null;
    
    /** The type of host id. */
    private String hostIdType = null;
    
    /** The session id to direct XML service to. */
    private String sessionId = null;
    
    /** The client type to tell to the XML server. */
    private String clientType;
    
    /**
     * The retry delay hint used when the server indicates a retry is required
     * but gives no positive delay hint.
     */
    private final static int DEFAULT_RETRY_DELAY_HINT = 5;
}
