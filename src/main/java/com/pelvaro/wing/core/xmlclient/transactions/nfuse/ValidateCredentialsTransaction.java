package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.xml.NFuseProtocol.RequestValidateCredentials;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseValidateCredentials;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Takes a user's credentials and validates them.
 * When "user-identity" is requested, the return information uses SAM user ID format
 * AND the user's SID AND the list of SIDs this user is a member of.
 * 
 */
public class ValidateCredentialsTransaction extends UserGroupsTransaction
{
    // fields filled in by validateCredentialsTransaction with values returned by the remote host
    private boolean showPasswordExpiryWarning = false;
    /**
     * -1 until a ValidateCredentials response is saved. It stays -1 when the reply is a
     * ResponseError.
     */
    private int     daysUntilPasswordExpiry   = -1;
    private AccessToken accessToken = null;


    
    /**
     * Accepts any AccessToken, not only SID-based ones. A null token is only rejected when
     * TransactImpl runs.
     */
    public ValidateCredentialsTransaction(IOConfig ioConfig, AccessToken accessToken, MPSService mpsService) throws WireException
    {
        super(ioConfig,mpsService);
        this.accessToken = accessToken;
    }   // ValidateCredentialsTransaction()
        
    
    
    /**
     * Performs the actual work on a NFuse transaction.  Validates the user's credentials.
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
        
        // build service request
        RequestValidateCredentials request = new RequestValidateCredentials();
        // Uses the one-argument converter, so no integrated authentication or SID flags affect
        // these credentials.
        request.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials(accessToken);
        // Not validated here. It may be null, in which case no user identity is parsed from the
        // reply.
        request.DesiredInfo = desiredInfo;
        
        // fire it off and get the result
        // this will throw if there were connection level troubles
        rx = sendAndReceiveXmlMessage(request,this.accessToken);
  
        // check high order results
        currRx = rx[0];
        if (currRx instanceof ResponseValidateCredentials)
        {
            // validate our transaction
            ResponseValidateCredentials response = (ResponseValidateCredentials)currRx;
            if ((null != response.ErrorId) || (null != response.MPSError))
            {
                handleResponseError(response);
            }   // if
  
            // save response 
            showPasswordExpiryWarning = response.ShowPasswordExpiryWarning;
            // Both expiry values are saved before identity parsing, so they keep their values even
            // if that parsing throws.
            daysUntilPasswordExpiry   = response.DaysUntilPasswordExpiry;

            // conditionally retrieve the user information
            if (true == "user-identity".equals(desiredInfo))
            {
                // The literal is on the left so a null desiredInfo simply skips this. When
                // skipped, the SAM, UPN and SID getters return null and the group list stays
                // empty. A missing identity block, or an error inside it, is reported as the user
                // not being found, as UserIdentityTransaction does.
                if ((null == response.UserIdentityInfo)
                    || (null != response.UserIdentityInfo.ErrorId)
                    || (null != response.UserIdentityInfo.MPSError))
                {
                    throw new TransactionStatusException("UserNotFound", new String[] {request.Credentials.UserName});
                }   // if
                fetchUserIdentityInformation(response.UserIdentityInfo.ID);
            }   // if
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



    /**
     * boolean indicating if the user is close to their point of password expiry.
     * 
     * @return true if a password expiry warning should be shown
     */
    public boolean getShowPasswordExpiryWarning()
    {
        // False until a ValidateCredentials response has been saved.
        return showPasswordExpiryWarning;
    }   // getShowPasswordExpiryWarning()
    

    /**
     * number of days until the password expires, as returned by the remote host
     * 
     * @return the number of days, or -1 if not set
     */
    public int getDaysUntilPasswordExpiry()
    {
        return daysUntilPasswordExpiry;
    }   // getDaysUntilPasswordExpiry()
    
    
}   // class ValidateCredentialsTransaction
