package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.xml.NFuseProtocol.RequestTicket;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseTicket;
import com.pelvaro.xml.NFuseProtocol.TicketType;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * A Transaction for retrieving a ticket for the application specified
 * with the ticket tag.
 */
public class TicketTransaction extends NFuseAccessConditionTransaction {

  private String launchReference;
  private String ticketTag;
  private AccessToken accessToken;
  /**
   * Unlike in LaunchReferenceTransaction, this value is always sent, 0 included.
   */
  private int timeToLive;
  private String ticketType;
  
  private MPSAuthTicket ticket;

  public TicketTransaction(IOConfig parentConfig,
                     MPSService mpsService) throws WireException {
    super(parentConfig, mpsService);
  }

  /**
   * @param accessToken the accessToken to set
   */
  public void setAccessToken(AccessToken accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @param launchReference the launchReference to set
   */
  public void setLaunchReference(String launchReference) {
    this.launchReference = launchReference;
  }

  /**
   * @param ticketTag the ticketTag to set
   */
  public void setTicketTag(String ticketTag) {
    this.ticketTag = ticketTag;
  }

  /**
   * @param ticketType the ticketType to set
   */
  public void setTicketType(String ticketType) {
    this.ticketType = ticketType;
  }

  /**
   * @param originalTimeToLive the timeToLive to set
   */
  public void setTimeToLive(int originalTimeToLive) {
    this.timeToLive = originalTimeToLive;
  }

  /**
   * The capability check runs before the token is tested for null.
   */
  public void TransactImpl() throws TransactionStatusException,WireException {
    ResponseTicket response;
    
    checkIntegratedAuthCapability(accessToken);
    // Build temporary objects
    RequestTicket  request = new RequestTicket();

    // Allocate the expected return object
    response = new ResponseTicket();
    
    // Set credentials.
    if (accessToken != null) {
      boolean usingIntegrated = getMPSService().getConnectionConfig().getIntegratedAuthentication();
      boolean requireSids = queryServiceRequiresSids(accessToken);
        request.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials(
            accessToken, usingIntegrated, requireSids);
    }

    // Credentials must carry a Password or LinkAuthenticated. A null token leaves Credentials null
    // and also throws here, so accessToken is non-null past this check.
    if ((request.Credentials == null) ||
        ((request.Credentials.Password     == null) && 
         (request.Credentials.LinkAuthenticated == null)))
    {
      // Simply assert here.
      throw new InternalException("InternalError");
    }

    TicketType tType = new TicketType();
    // ticketType is wrapped and sent even when it is null.
    tType.TicketType = this.ticketType;
    request.TicketType = tType;
    
    // Set our desired ticket
    if ((ticketTag != null) && (ticketTag.length() > 0)) {
      // Add the ticket tag
      request.TicketTag        = ticketTag;
      request.TimetoLive       = timeToLive;
      request.LaunchRef        = launchReference;
      
      // Convert any Access Conditions
      request.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(
          accessConditions);

      // Execute the transaction
      XmlMessage[] responsePackets = sendAndReceiveXmlMessage(request, accessToken);
      // Only the first response packet is inspected.
      XmlMessage responsePacket = responsePackets[0];
      
      if (responsePacket instanceof ResponseTicket) {
        response = (ResponseTicket)responsePacket;

        //  response is an encapsulated error
        if ((response.ErrorId != null) || (response.MPSError != null)) {
          handleResponseError(response);
        }
        
        // Turn the return string into an MPS ticket object.
        AccountIdentity ai = accessToken.getAccountIdentity();
        // A token with no account identity gets a placeholder, so the ticket always carries an
        // identity.
        if (ai == null) {
          String authority = "Anonymous";
          String account   = "Client";
          // if the client is unauthenticated, then set a placeholder identity
          ai = new AccountIdentity(account, authority, null);
        }
        this.ticket = new MPSAuthTicket(response.Ticket, ai);
      } else if (responsePacket instanceof ResponseError) {
        response = null;
        handleResponseError(responsePacket, new String[] {ticketTag});
      } else {
        throw new WireException("BadCharlotteSyntax");
      }
    } else {
      throw new InternalException("NoTicketTag");
    }
  }

  public MPSAuthTicket getTicket() {
    // Null until TransactImpl has processed a ResponseTicket.
    return this.ticket;
  }
}
