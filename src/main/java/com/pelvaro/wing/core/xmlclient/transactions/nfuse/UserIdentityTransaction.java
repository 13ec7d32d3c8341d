package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.SIDBasedToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.xml.NFuseProtocol.RequestUserInfo;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseUserInfo;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Requests a user's identity information using the user's access token.
 * The return information uses SAM user ID format AND the user's SID AND the list of SIDs
 * this user is a member of.
 * 
 */
public class UserIdentityTransaction extends UserGroupsTransaction
{
	private SIDBasedToken accessToken = null;
	
	public UserIdentityTransaction(IOConfig ioConfig, AccessToken accessToken, MPSService mpsService) throws WireException
	{
		super(ioConfig, mpsService);
		// A token that is not a SIDBasedToken fails this cast at construction. A null token passes
		// the cast and is rejected later in TransactImpl.
		this.accessToken = (SIDBasedToken)accessToken;
	}
	   
  
    /**
     * Performs the actual work on a NFuse transaction.  Requests the user's
     * identity information.
     * 
     * @throws TransactionStatusException
     * @throws WireException
     */
    public void TransactImpl() throws TransactionStatusException, WireException
    {
        XmlMessage[] rx;
        XmlMessage   currRx;

        // validate our inputs - no access token should be a code bug, not logon failure
        if (null == accessToken)
        {
            throw new InternalException("InternalError");
        }   // if
        
        // validate our inputs - the caller must set desiredInfo, not leave it to chance
        if ((null == desiredInfo)
            || (false == desiredInfo.equals("user-identity")))
        {
            // Unchecked, so it is not declared. Anything other than exactly "user-identity" is
            // rejected before any request is sent.
            throw new IllegalStateException("desiredInfo not set on UserIdentity transaction");
        }   // if

        // build service request
        RequestUserInfo request = new RequestUserInfo();
        boolean usingIntegrated = getMPSService().getConnectionConfig().getIntegratedAuthentication();
        boolean isQSRequiresSIDs = queryServiceRequiresSids(this.accessToken);
        // Unlike ValidateCredentialsTransaction, the integrated authentication setting and the SID
        // requirement are passed to the converter, so they shape the credentials sent.
        request.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials(this.accessToken, usingIntegrated, isQSRequiresSIDs);
        request.DesiredInfo = desiredInfo;
        
        // fire it off and get the result
        // this will throw if there were connection level troubles
        rx = sendAndReceiveXmlMessage(request, this.accessToken);
  
        // check high order results
        currRx = rx[0];
        // Only the first returned message is inspected.
        if (currRx instanceof ResponseUserInfo)
        {
            // validate our transaction
            ResponseUserInfo response = (ResponseUserInfo)currRx;
            if ((null != response.ErrorId) || (null != response.MPSError))
            {
                handleResponseError(response);
            }   // if
  
            // check that the user identity info came back without errors
            if ((null == response.UserIdentityInfo)
                || (null != response.UserIdentityInfo.ErrorId)
                || (null != response.UserIdentityInfo.MPSError))
            {
                // A missing identity block, or an error inside it, is reported as the user not
                // being found, using the credential user name. It is not reported as a protocol
                // error.
                throw new TransactionStatusException("UserNotFound", new String[] {request.Credentials.UserName});
            }   // if
            // Can still throw WireException if the IDs are not in SAM, optional UPN, SID, group
            // SIDs order.
            fetchUserIdentityInformation(response.UserIdentityInfo.ID);
        }
        else if (currRx instanceof ResponseError)
        {
            handleResponseError(currRx);
        }
        else
        {
			// we don't expect to receive anything else
			throw new WireException("BadCharlotteSyntax");
        }   // if/else
    }   // TransactImpl()
}
