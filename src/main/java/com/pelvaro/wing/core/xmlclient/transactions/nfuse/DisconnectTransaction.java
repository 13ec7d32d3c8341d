/*
 * Sends a request to disconnect user sessions and checks the reply. The request is built from the
 * constructor values and an optional list of tickets and tags. Server type, client type and access
 * token are required, and each missing one makes request construction throw InternalException.
 * TransactImpl runs in order: the integrated-auth capability check, request construction, sending,
 * and then response checking.
 */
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
import com.pelvaro.xml.NFuseProtocol.RequestDisconnectUserSessions;
import com.pelvaro.xml.NFuseProtocol.ResponseDisconnectUserSessions;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.List;

public class DisconnectTransaction extends NFuseAccessConditionTransaction {

    private AccessToken accessToken;
    private String clientIdentifier;
    private String clientType;
    private String serverType;
    private boolean bUseClientName;
    /**
     * Null unless the setter is called, and passed to the converter either way.
     */
    private List ticketsAndTagsToInvalidate;

    public DisconnectTransaction (final IOConfig ioConfig, final MPSService mpsService,
        final AccessToken accessToken, final String clientIdentifier, final String clientType,
        final String serverType, final boolean bUseClientName
        ) throws WireException {

        super (ioConfig, mpsService);

        this.accessToken = accessToken;
        this.clientIdentifier = clientIdentifier;
        this.clientType = clientType;
        this.serverType = serverType;
        this.bUseClientName = bUseClientName;
    }

    /**
     * If this is set then just those tickets (and tags / targets) will be invalidated
     * @param ticketsAndTagsToInvalidate
     */
    public void setTicketsAndTagsToInvalidate (final List ticketsAndTagsToInvalidate) {
        this.ticketsAndTagsToInvalidate = ticketsAndTagsToInvalidate;
    }
    
    @Override
    public void TransactImpl() throws TransactionStatusException, WireException {

        // Unlike ApplistTransaction, this check runs for every token type, and it runs before the
        // request is built.
        checkIntegratedAuthCapability (accessToken);
        final RequestDisconnectUserSessions requestDisconnectUserSessionsMsg = constructRequestMessage();

        final XmlMessage[] responseMsgs = sendAndReceiveXmlMessage(requestDisconnectUserSessionsMsg, accessToken);

        processResponseMessage(responseMsgs);

    } // TransactImpl()


    /**
     * Builds the disconnect request message
     */
    private RequestDisconnectUserSessions constructRequestMessage() throws TransactionStatusException, WireException {

        final RequestDisconnectUserSessions requestDisconnectUserSessionsMsg = new RequestDisconnectUserSessions();

        // required params

        if (serverType == null) {
            throw new InternalException ("InternalError");  /* $MLD */
        }
        // Each required type is wrapped in a one-element array.
        requestDisconnectUserSessionsMsg.ServerType = new String[1];
        requestDisconnectUserSessionsMsg.ServerType[0] = serverType;

        if (clientType == null) {
            throw new InternalException ("InternalError");  /* $MLD */
        }
        requestDisconnectUserSessionsMsg.ClientType = new String[1];
        requestDisconnectUserSessionsMsg.ClientType[0] = clientType;

        // optional
        if (clientIdentifier != null) {
            // With bUseClientName true, the identifier becomes ClientName and DeviceId is left
            // unset; with false, ClientName is empty and the identifier becomes DeviceId; a null
            // identifier sets neither.
            if (bUseClientName) {
                requestDisconnectUserSessionsMsg.ClientName = clientIdentifier;
            } else {
                requestDisconnectUserSessionsMsg.ClientName = ""; /* empty client name sent alongside the device id */
                requestDisconnectUserSessionsMsg.DeviceId = clientIdentifier;
            }
        }

        // The ticket list is converted even when it was never set.
        requestDisconnectUserSessionsMsg.Tickets = Utilities.ticketsAndTagsFromList(ticketsAndTagsToInvalidate);

        // The session context is set before the token check, so it is built even when construction
        // then throws for a missing token.
        requestDisconnectUserSessionsMsg.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext(accessConditions);

        if (accessToken != null) {
            final boolean integratedAuthentication = getMPSService().getConnectionConfig().getIntegratedAuthentication();
            final boolean queryServiceRequiresSids = queryServiceRequiresSids(accessToken);
            requestDisconnectUserSessionsMsg.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials (accessToken,
                        integratedAuthentication, queryServiceRequiresSids);

        } else {
            throw new InternalException ("InternalError");  /* $MLD */
        }

        return requestDisconnectUserSessionsMsg;

    } // constructRequestMessage()


    private void processResponseMessage (final XmlMessage[] responseMessageArray) throws TransactionStatusException, WireException {

        // Only the first message in the response array is examined.
        final XmlMessage responseMessage = responseMessageArray[0];

        if (responseMessage instanceof ResponseDisconnectUserSessions) {
            // errors are checked below
        } else if (responseMessage instanceof ResponseError) {
            handleResponseError(responseMessage);
        } else {
            // wrong message type
            throw new WireException("BadCharlotteSyntax");
        }

        // Error fields carried inside a disconnect reply are checked here, after the message type
        // test.
        final ResponseDisconnectUserSessions responseDisconnectUserSessionsMsg = (ResponseDisconnectUserSessions) responseMessage;

        // Check for an error
        if ((responseDisconnectUserSessionsMsg.ErrorId != null) || (responseDisconnectUserSessionsMsg.MPSError != null)) {
            handleResponseError(responseDisconnectUserSessionsMsg);
        }

    } // processResponseMessage()

}
