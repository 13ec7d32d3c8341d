package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.xml.NFuseProtocol.AppData;
import com.pelvaro.xml.NFuseProtocol.AppDataSet;
import com.pelvaro.xml.NFuseProtocol.RequestReconnectSessionData;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseReconnectSessionData;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Vector;

/**
 * A Transaction asking the Server for the user's sessions that can be reconnected.
 */
public class ReconnectTransaction extends NFuseAccessConditionTransaction {

  private AccessToken accessToken;
  private String serverType;
  private String clientType;
  /**
   * Never cleared, so a second TransactImpl on the same instance appends to the sessions from the
   * first.
   */
  private Vector  appDataList = new Vector();
  private String clientIdentifier;
  private boolean bUseClientName;
  /**
   * true asks for active and disconnected sessions; false asks for disconnected ones only.
   */
  private boolean bWithActiveSessions;
  
  private static final String SESSION_TYPE_ACTIVE       = "active";
  private static final String SESSION_TYPE_DISCONNECTED = "disconnected";  
  
  /*
   * true if the XML service returned error code
   * 'workspace-reconnect-incomplete'
   */
  private boolean workspaceControlPartialFailure = false;
  
  public ReconnectTransaction(IOConfig ioConfig,
                              MPSService mpsService,
                              AccessToken accessToken,
                              String clientIdentifier,
                              String clientType,
                              String serverType,
                              boolean bWithActiveSessions,
                              boolean bUseClientName) throws WireException {
    super(ioConfig, mpsService);
    this.accessToken = accessToken;
    this.clientIdentifier = clientIdentifier;
    this.clientType = clientType;
    this.serverType = serverType;
    this.bWithActiveSessions = bWithActiveSessions;
    this.bUseClientName = bUseClientName;
  }

  /**
   * The integrated-auth capability is checked before the request is built and sent.
   */
  public void TransactImpl() throws TransactionStatusException, WireException {
    checkIntegratedAuthCapability(accessToken);
    processResponseMessage(sendAndReceiveXmlMessage(constructRequestMessage(), accessToken));
  }

  /**
   * Returns a vector of app objects that the client can use to reconnect Applications 
   * @return Vector of App
   */
  public Vector getReconnectAppData() {
     // Returns the live list, not a copy. It stays empty until a response with session AppData is
     // processed.
     return appDataList;
  }
  
  /**
   * Returns true if the XML service returned 'workspace-reconnect-incomplete'.
   * In this case some sessions were not reconnected, although the sessions
   * that were returned are still available.
   * 
   * @return true if workspace control reconnect completed but failed to reconnect 
   * some sessions
   */
  public boolean getWorkspaceControlPartialFailure() {
	  // Set only when an incomplete-reconnect response also carried an AppDataSet.
	  return workspaceControlPartialFailure;
  }
  
  private RequestReconnectSessionData constructRequestMessage() 
      throws TransactionStatusException, WireException {
    RequestReconnectSessionData request = new RequestReconnectSessionData();

    //Required - ServerType
    if (serverType == null) {
      throw new InternalException("InternalError");
    }
    request.ServerType = new String[1];
    request.ServerType[0] = serverType;

    //Required - ClientType
    if (clientType == null) {
      throw new InternalException("InternalError");
    }
    request.ClientType = new String[1];
	  request.ClientType[0] = clientType;
    
	  // Convert any Access Conditions.
	  request.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(
			  accessConditions);

    // Fill in the client identifier.
    if (clientIdentifier != null) {
      // With a null identifier, neither ClientName nor DeviceId is set.
      if (bUseClientName) {
        request.ClientName = clientIdentifier;
      } else {
        request.ClientName = "";  //ClientName is still sent; the identifier goes in DeviceId
        request.DeviceId = clientIdentifier;
      }
    }

    // Fill in the session types we're looking for.
    if (bWithActiveSessions) {
        request.SessionType = new String[] { SESSION_TYPE_ACTIVE, 
          SESSION_TYPE_DISCONNECTED};
    }
    else {
        request.SessionType = new String[] { SESSION_TYPE_DISCONNECTED };
    }
    
    //Fill in the credentials (user, password, domain, etc.)
    if (accessToken != null) {
      // Credentials are mandatory: a null token throws InternalException before anything is sent.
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
  
  private void processResponseMessage(XmlMessage[] responsePackets) 
      throws TransactionStatusException, WireException {
    
    ResponseReconnectSessionData response;
    XmlMessage responsePacket;
    
    // Process response elements until a null entry is reached.
    int responseIndex = 0;
    
    // Packets are read up to the first null entry. Each one before it must be a session response
    // or an error, or WireException is thrown.
    while (responsePackets[responseIndex] != null) {
      responsePacket = responsePackets[responseIndex];
      
      // Each element is a <ResponseReconnectSessionData> or an <ERROR> element.
      if (responsePacket instanceof ResponseReconnectSessionData) {
        // A session response with ErrorId or MPSError is treated as an error too. The exception is
        // ErrorId "workspace-reconnect-incomplete", in any case, which falls through so its
        // sessions are still collected.
        response = (ResponseReconnectSessionData)responsePacket;
      } else if (responsePacket instanceof ResponseError) {
        response = null;
        handleResponseError(responsePacket);
      } else {
        throw new WireException("BadCharlotteSyntax");
      }
  
      // If this is an encapsulated ERROR element, throw application error.
      if ((response.ErrorId != null) || (response.MPSError != null)) {
        // don't treat workspace-reconnect-incomplete as a fault; the
        // sessions that were reconnected are still returned
    	if (response.ErrorId == null || !response.ErrorId.equalsIgnoreCase("workspace-reconnect-incomplete"))
       	    handleResponseError(response);
      }
      
      // Create a list of session <AppData> elements.
      if (response.AppDataSet != null) {
        int iCnt = response.AppDataSet.length;
        for (int i=0; i<iCnt; i++) {
          AppDataSet appDataSet = response.AppDataSet[i];
          if (appDataSet != null && appDataSet.AppData != null) {
            int appCnt = appDataSet.AppData.length;
          
            // Create App elements for each session.
            for (int j=0; j < appCnt; j++) {
              AppData appData = appDataSet.AppData[j];
              // Only AppData of type "session", in any case, become App entries; null data sets
              // and null entries are skipped.
              if (appData != null && appData.type.equalsIgnoreCase("session")) {
                App app = new App(appData.InName,appData.InName,
                    appData.HostId.HostId,appData.HostId.type,appData.SessionId,
                    appData.ServerType);
                // Apps are appended in response order, across all packets.
                appDataList.addElement(app);
              }
            }
          }
        }
        
        // even though the XML service returned partial failure, 
        // still we return the sessions that were successfully reconnected,
        // and remember that we got a partial failure.
        if (response.ErrorId != null && response.ErrorId.equalsIgnoreCase("workspace-reconnect-incomplete"))
        	workspaceControlPartialFailure = true;
      }
      
      // Increment the index for the next element.
      responseIndex++;
    }
  }
}
