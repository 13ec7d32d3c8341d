package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenInvalidException;
import com.pelvaro.wing.AccessTokenValidator;
import com.pelvaro.wing.PasswordChanger;
import com.pelvaro.wing.PasswordExpiredException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.types.AccessTokenValidationResult;

/**
 * This class contains AccessStatus utility methods.
 */
public class AccessStatusConverter {

	/**
	 * Hidden constructor
	 */
	private AccessStatusConverter(){}
	
	/**
	 * Converts a TransactionStatusException to an AccessTokenValidationResult representing 
	 * the protocol specific error code.
	 * @param ex the TransactionStatusException to convert
	 * @return the matching result, or null if the error is not an access token failure
	 */
	public static final AccessTokenValidationResult convertToCode(TransactionStatusException ex) {
		AccessTokenValidationResult result = null;
		if (ex.isEqual("CharlotteErrorAccountDisabled"))       { result = AccessTokenValidationResult.FAILED_ACCOUNT_DISABLED;      }
		else if (ex.isEqual("CharlotteErrorAccountLockedOut")) { result = AccessTokenValidationResult.FAILED_ACCOUNT_LOCKED_OUT;     }
		else if (ex.isEqual("CharlotteErrorCredentialsExpired")) { result = AccessTokenValidationResult.FAILED_ACCOUNT_EXPIRED;       }
		else if (ex.isEqual("CharlotteErrorCredentialsMustChange")) { result = AccessTokenValidationResult.FAILED_SECRET_EXPIRED;        }
		else if (ex.isEqual("CharlotteErrorInvalidLogonHours")) { result = AccessTokenValidationResult.FAILED_OUTSIDE_LOGIN_HOURS;   }
		else if (ex.isEqual("CharlotteErrorBadCredentials"))   { result = AccessTokenValidationResult.FAILED;                        }
		else if (ex.isEqual("UserNotFound"))                   { result = AccessTokenValidationResult.FAILED;                        }
		return result;
	}
	
	/**
	 * Converts a TransactionStatusException to an AccessTokenException representing 
	 * the protocol specific error.
	 * @param ex the TransactionStatusException to convert
	 * @param serverName the name of the server
	 * @param accessToken the AccessToken that was used to generate the failure
	 * @param sessionId the session ID that generated the failure
	 * @param service the service the generated the failure
	 * @param atc the PasswordChanger that the protocol can use to change the password
	 * @return a new AccessTokenException that matches the TransactionStatusException,
	 * or null if there is no matching access token failure
	 */
	public static final AccessTokenException convertToException(TransactionStatusException ex,
								String serverName,
								AccessToken accessToken,
								String sessionId,
								AccessTokenValidator service,
								PasswordChanger atc) {

		AccessTokenException atException = null;
		AccessTokenValidationResult result = convertToCode(ex);
		if (result != null) {
			if (result == AccessTokenValidationResult.FAILED_SECRET_EXPIRED) {
				atException = new PasswordExpiredException(serverName, accessToken, sessionId, service, atc);
			} else {
				atException = new AccessTokenInvalidException(serverName, accessToken, sessionId, service, result);
			}
		}
		return atException;
	}
}
