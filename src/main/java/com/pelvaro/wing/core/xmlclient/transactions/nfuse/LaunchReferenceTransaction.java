/*
 * Builds and sends an NFuse RequestLaunchRef for a ticket tag and keeps the launch reference
 * string the server returns. Callers set the tag, launch type, device id, time to live, access
 * token and access conditions through the setters, then run TransactImpl, then read
 * getLaunchReference. TransactImpl fills the request and picks one of two credential builders by
 * launch type. It sends the request with the token and inspects the response. Error responses go
 * to the inherited error handling, and an unknown packet type raises WireException.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.AllUserToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.xml.NFuseProtocol.Credentials;
import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.RequestLaunchRef;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseLaunchRef;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Requests a launch reference for a ticket tag.  (NFuse protocol)
 */
public class LaunchReferenceTransaction extends NFuseAccessConditionTransaction {
  private String     launchType;
  private String     ticketTag;
  private AccessToken   accessToken;
  /**
   * Zero means unset. TransactImpl leaves the request's TimetoLive untouched when this is 0.
   */
  private int timeToLive;
  private String deviceIdentifier;
  /**
   * Filled only after a ResponseLaunchRef arrives, so it stays null before TransactImpl runs or
   * when it throws first.
   */
  private String launchReference;

  public LaunchReferenceTransaction(IOConfig parentConfig, MPSService mpsService) throws WireException {
    super(parentConfig, mpsService);
  }

  /**
   * @param accessToken the accessToken to set
   */
  public void setAccessToken(AccessToken accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @param identifier the device identifier to set
   */
  public void setDeviceIdentifier(String identifier) {
    this.deviceIdentifier = identifier;
  }

  public void setLaunchType(String type) {
    this.launchType = type;
  }

  public void setTicketTag(String tag) {
    this.ticketTag = tag;
  }

  /**
   * @param originalTimeToLive the timeToLive to set
   */
  public void setTimeToLive(int originalTimeToLive) {
    this.timeToLive = originalTimeToLive;
  }

  public void TransactImpl() throws TransactionStatusException,WireException {
    RequestLaunchRef  request = new RequestLaunchRef();
    ResponseLaunchRef response = new ResponseLaunchRef();
    XmlMessage[] responsePackets;

    // A ticket tag is required
    if ((ticketTag != null) && (ticketTag.length() > 0)) {
      //
      // Set "basic" elements
      //
      request.TicketTag        = ticketTag;
      request.LaunchRefType    = launchType;
      request.DeviceId         = deviceIdentifier;
      
      //
      // Convert any AccessConditions
      //
      request.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(
          accessConditions);
      
      //
      // Next, let's set "special" elements
      //
      if (timeToLive != 0) {
        request.TimetoLive = timeToLive;
      }
      
      //
      // Convert any AccessToken
      //
      if (accessToken != null) {
        Credentials credentialsRef;
        
        // The match ignores case, so "ica" also takes the ICA credential path. Any other type,
        // including null, uses the RADE path.
        if ("ICA".equalsIgnoreCase(launchType)) {
          credentialsRef = makeIcaCredentialsReference(accessToken);
        } else {
          credentialsRef = makeRadeCredentialsReference(accessToken);
        }
        
        request.Credentials  = credentialsRef;
      }
      
      // Execute the transaction
      responsePackets = sendAndReceiveXmlMessage(request, accessToken);
      // Only the first packet is inspected, and any further packets are ignored.
      XmlMessage responsePacket = responsePackets[0];
      if (responsePacket instanceof ResponseLaunchRef) {
        response = (ResponseLaunchRef)responsePacket;

        //  response is an encapsulated error
        if ((response.ErrorId != null) || (response.MPSError != null)) {
          handleResponseError(response);
        }
        launchReference = response.LaunchRef;
      } else if (responsePacket instanceof ResponseError) {
        response = null;

        // Unlike the encapsulated-error branch above, this call also passes the ticket tag along
        // with the error.
        handleResponseError(responsePacket, new String[] { ticketTag });
      } else {
        throw new WireException("BadCharlotteSyntax");
      }
    }
    else {
      // Reached for a null or empty tag, and in that case nothing is sent.
      throw new InternalException("NoTicketTag");
    }
  }

  public String getLaunchReference() { return launchReference; }

  /**
   * Falling back to an older protocol version always fails here, whatever major and minor numbers
   * are given.
   */
  public void ProtocolFallBack(int major, int minor) throws WireException {
    throw new WireException("NFuseServerLowerVersion");
  }

  //****************PRIVATE MEMBERS *********************************

  /**
   * Create a Credentials object representing set of RADE Account Identity
   */
  private Credentials makeRadeCredentialsReference(AccessToken accessToken) {
    AccountIdentity  radeIdentity;
    Credentials credentialsRef = null;

    // An all-user token yields null credentials, so request.Credentials is left unset for it.
    if (accessToken instanceof AllUserToken) {
      credentialsRef = null;
    } else {
      radeIdentity = AccessTokenConverter.getRadeAccountIdentity(accessToken);
      // When the converter finds no RADE identity, the method also returns null.
      if (radeIdentity != null) {
        credentialsRef = new Credentials();

        credentialsRef.UserName = radeIdentity.getAccount();

        // The Domain carries both the authority name and its type, taken from the same identity.
        credentialsRef.Domain = new Domain();

        credentialsRef.Domain.Domain = radeIdentity.getAuthority();
        credentialsRef.Domain.type   = radeIdentity.getAuthorityType();
      }
    }

    return credentialsRef;
  }

  /**
   * Create a Credentials object representing set of ICA Account Identity
   */
  private Credentials makeIcaCredentialsReference(AccessToken accessToken) throws TransactionStatusException,WireException {
    // Unlike the RADE path, this path may contact the service for capability discovery through
    // queryServiceRequiresSids before it builds credentials.
    boolean bWillUseIntegratedAuthentication =
      getMPSService().getConnectionConfig().getIntegratedAuthentication();
    boolean bRequiredUserGroups = queryServiceRequiresSids(accessToken);
    // The four-argument converter overload gets false here, while the other transactions call the
    // three-argument form.
    boolean encoded = false;
    return AccessTokenConverter.accessTokenToNFuseCredentials(accessToken, 
        bWillUseIntegratedAuthentication, bRequiredUserGroups, encoded);
  }
}
