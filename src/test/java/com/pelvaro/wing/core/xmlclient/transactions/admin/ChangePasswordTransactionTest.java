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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standins.XmlServiceStandIn;

/** Job 12 against the stand-in XML service's admin path. */
class ChangePasswordTransactionTest {
    private static XmlServiceStandIn server;
    private static IOConfig io;

    @BeforeAll
    static void start() throws Exception {
        server = new XmlServiceStandIn(0, false);
        server.start();
        io = StandInSupport.ioConfig(false, 0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void changedPasswordValidatesAndWrongOldPasswordIsRefused() throws Exception {
        MPSConnectionConfig config = StandInSupport.connection("HTTP", server.getPort(), 0);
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
