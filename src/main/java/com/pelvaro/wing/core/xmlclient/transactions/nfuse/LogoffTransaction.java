package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.core.xmlclient.util.Utilities;
import com.pelvaro.xml.NFuseProtocol.RequestLogoffUserSessions;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseLogoffUserSessions;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.List;

/**
 * A Transaction for logging off applications for this user.
 */
public class LogoffTransaction extends NFuseAccessConditionTransaction {
  /**
   * Everything but the tickets and the access conditions is fixed at construction.
   */
  private AccessToken accessToken;
  private String serverType;
  private String clientType;
  /**
   * May stay null; it is passed unchanged to Utilities.ticketsAndTagsFromList.
   */
  private List ticketsAndTagsToInvalidate;
  private String clientIdentifier;  // client name or device id
  private boolean bUseClientName;   // true to send the identifier as the client name, otherwise as the device id
  
  public LogoffTransaction(IOConfig ioConfig,
                           MPSService mpsService,
                           AccessToken accessToken,
                           String clientIdentifier,
                           String clientType,
                           String serverType,
                           boolean bUseClientName) throws WireException {
    super(ioConfig, mpsService);
    this.accessToken = accessToken;
    this.clientIdentifier = clientIdentifier;
    this.clientType = clientType;
    this.serverType = serverType;
    this.bUseClientName = bUseClientName;
  }

  /**
   * Use this method to indicate which specific applications (tickets)
   * we want this transaction to invalidate.
   * @param ticketsAndTagsToInvalidate
   */
  public void setTicketsAndTagsToInvalidate(List ticketsAndTagsToInvalidate) {
    this.ticketsAndTagsToInvalidate = ticketsAndTagsToInvalidate;
  }

  /**
   * The integrated-auth capability is checked before the request is built, so a service lacking it
   * fails before any logoff request goes out.
   */
  public void TransactImpl() throws TransactionStatusException, WireException {
    checkIntegratedAuthCapability(accessToken);
    processResponseMessage(sendAndReceiveXmlMessage(constructRequestMessage(), accessToken));
  }

  private RequestLogoffUserSessions constructRequestMessage() throws TransactionStatusException, WireException {
    RequestLogoffUserSessions request = new RequestLogoffUserSessions();

    //Required - ServerType
    if (serverType == null) {
      throw new InternalException("InternalError");
    }
    // The protocol field is an array; exactly one server type is sent.
    request.ServerType = new String[1];
    request.ServerType[0] = serverType;

    //Required - ClientType
    if (clientType == null) {
      throw new InternalException("InternalError");
    }
    request.ClientType = new String[1];
	  request.ClientType[0] = clientType;

    //Tickets and tags to invalidate
    request.Tickets = Utilities.ticketsAndTagsFromList(ticketsAndTagsToInvalidate);

    // With a null identifier, neither ClientName nor DeviceId is set.
    if (clientIdentifier != null) {
      if (bUseClientName) {
        request.ClientName = clientIdentifier;
      } else {
        request.ClientName = "";  //ClientName is still sent; the identifier goes in DeviceId
        request.DeviceId   = clientIdentifier;
      }
    }

	//Convert any Access Conditions
	request.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(
			accessConditions);
	
    //Fill in the credentials (user, password, domain, etc.)
    if (accessToken != null) {
      // Credentials are mandatory: a null token throws InternalException and nothing is sent.
      boolean usingIntegrated = getMPSService().getConnectionConfig().getIntegratedAuthentication();
      boolean requireSids = queryServiceRequiresSids(accessToken);
      request.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials(
      		accessToken, usingIntegrated, requireSids);
    }
    else {
      throw new InternalException("InternalError");
    }

    return request;
  }

 /**
  * Expects a single Logoff response packet
  * @param responsePackets the responses should be an array of size one
  */
  private void processResponseMessage(XmlMessage[] responsePackets) throws TransactionStatusException, WireException {
    // Only the first packet is read. A ResponseLogoffUserSessions that carries ErrorId or MPSError
    // is also routed to handleResponseError.
    ResponseLogoffUserSessions response;

    XmlMessage responsePacket = responsePackets[0];
    if (responsePacket instanceof ResponseLogoffUserSessions) {
      response = (ResponseLogoffUserSessions)responsePacket;
    } else if (responsePacket instanceof ResponseError) {
      response = null;
      handleResponseError(responsePacket);
    } else {
      throw new WireException("BadCharlotteSyntax");
    }

	if ((response.ErrorId != null) || (response.MPSError != null)) {
	    handleResponseError(response);
	}
  }
}
