package com.pelvaro.wing.core.xmlclient.transactions.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ValidateCredentialsTransaction;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import org.junit.jupiter.api.Test;

/** Changing a password against the stand-in XML service's admin path. */
class ChangePasswordTransactionTest extends StandInSupport {
    /**
     * One non-pooling IOConfig is shared by all three transactions in the test.
     */
    private static final IOConfig io = ioConfig(false, 0);

    @Test
    void changedPasswordValidatesAndWrongOldPasswordIsRefused() throws Exception {
        MPSConnectionConfig config = connection("HTTP", server.getPort(), 0);
        new ChangePasswordTransaction(io, new UserDomainPasswordCredentials("carol", "EXAMPLE", "carol-pw"),
                "carol-pw", "carol-new-pw2", config).Transact();

        ValidateCredentialsTransaction validate = new ValidateCredentialsTransaction(io,
                new UserDomainPasswordCredentials("carol", "EXAMPLE", "carol-new-pw2"), new MPSService(config));
        validate.Transact();
        assertEquals(42, validate.getDaysUntilPasswordExpiry());

        ChangePasswordTransaction wrongOld = new ChangePasswordTransaction(io,
                new UserDomainPasswordCredentials("carol", "EXAMPLE", "carol-pw"), "carol-pw", "carol-new-pw3", config);
        TransactionStatusException e = assertThrows(TransactionStatusException.class, wrongOld::Transact);
        assertEquals("ChangePasswordOldInvalid", e.getErrorId());
    }
}
