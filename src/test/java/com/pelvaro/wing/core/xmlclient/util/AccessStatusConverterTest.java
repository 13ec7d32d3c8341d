/*
 * Checks how AccessStatusConverter maps TransactionStatusException error ids to
 * AccessTokenValidationResult codes and to the exceptions of the access-token API. An id with no
 * access-token meaning yields null from both conversions, so null marks an error the converter
 * does not treat as a token failure.
 */
package com.pelvaro.wing.core.xmlclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.AccessTokenInvalidException;
import com.pelvaro.wing.PasswordExpiredException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import org.junit.jupiter.api.Test;

class AccessStatusConverterTest {

    /**
     * Everything except the error id is fixed: "xml1", CORP\alice credentials, "s1" and two nulls.
     */
    private static Object convert(String errorId) {
        return AccessStatusConverter.convertToException(new TransactionStatusException(errorId), "xml1",
                new UserDomainPasswordCredentials("alice", "CORP", "pw"), "s1", null, null);
    }

    @Test
    void statusErrorsMapToAccessTokenFailures() {
        assertEquals(AccessTokenValidationResult.FAILED_ACCOUNT_LOCKED_OUT,
                AccessStatusConverter.convertToCode(new TransactionStatusException("CharlotteErrorAccountLockedOut")));
        // The same locked-out id gives the FAILED_ACCOUNT_LOCKED_OUT code and an
        // AccessTokenInvalidException.
        assertInstanceOf(AccessTokenInvalidException.class, convert("CharlotteErrorAccountLockedOut"));

        // a password that must change is the expired-password failure; expired credentials are not
        assertEquals(AccessTokenValidationResult.FAILED_SECRET_EXPIRED,
                AccessStatusConverter.convertToCode(new TransactionStatusException("CharlotteErrorCredentialsMustChange")));
        // The must-change id yields PasswordExpiredException, matching its FAILED_SECRET_EXPIRED
        // code.
        assertInstanceOf(PasswordExpiredException.class, convert("CharlotteErrorCredentialsMustChange"));

        // RetryRequired is not treated as an access-token failure, so the code and the exception
        // are both null.
        assertNull(AccessStatusConverter.convertToCode(new TransactionStatusException("RetryRequired")));
        assertNull(convert("RetryRequired"));
    }
}
