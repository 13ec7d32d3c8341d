/*
 * Runs the credential transactions end to end against the XML service from the inherited service()
 * helper, then checks what each one parsed out of the reply. Validation, identity from a SID
 * token, account-name lookup and capability listing each follow the same steps: build the
 * transaction, call Transact, then read its getters. A failure surfaces as a
 * TransactionStatusException whose error id is asserted, and values parsed before the failure stay
 * readable. One case uses a one-reply HTTP server from answering instead, so it can test a reply
 * that lacks a requested block.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.SIDBasedToken;
import com.pelvaro.authentication.tokens.SupportsSidEnumeration;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssource.MPSServiceCapabilityType;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.util.CapabilitiesDiscoverer;
import com.pelvaro.wing.types.AccountInfoType;
import com.pelvaro.wing.types.AccountInformation;
import com.pelvaro.wing.types.FullAccountInfo;
import com.sun.net.httpserver.HttpServer;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Credentials, user identity, account names and capabilities against the stand-in XML service. */
class CredentialJobsTest extends StandInSupport {
    /**
     * Domain SID prefix ending in a dash. The tests append relative ids such as 1106 or 513, so
     * SID + "1106" is bob's full user SID.
     */
    private static final String SID = "S-1-5-21-1004336348-1177238915-682003330-";
    /**
     * One IO configuration, built once with ioConfig(false, 0) and shared by every transaction in
     * the class.
     */
    private static final IOConfig io = ioConfig(false, 0);

    @Test
    void validateCredentialsGivesExpiryAndIdentityOrBadCredentials() throws Exception {
        ValidateCredentialsTransaction t = new ValidateCredentialsTransaction(io,
                new UserDomainPasswordCredentials("bob", "EXAMPLE", "b\u00f6b-Secret5"), service());
        // The SAM, UPN and SID fields checked below are filled because this asks for
        // "user-identity"; the expiry fields are asserted as well.
        t.setDesiredInfo("user-identity");
        t.Transact();
        assertTrue(t.getShowPasswordExpiryWarning());
        assertEquals(5, t.getDaysUntilPasswordExpiry());
        assertEquals("EXAMPLE\\bob", t.getUserNameSAM());
        assertEquals("bob@example.test", t.getUserNameUPN());
        assertEquals(SID + "1106", t.getUserSID());
        assertEquals(List.of(SID + "513", SID + "1202"), t.getUserGroupSIDs());

        ValidateCredentialsTransaction wrong = new ValidateCredentialsTransaction(io,
                new UserDomainPasswordCredentials("bob", "EXAMPLE", "wrong"), service());
        TransactionStatusException e = assertThrows(TransactionStatusException.class, wrong::Transact);
        assertEquals("CharlotteErrorBadCredentials", e.getErrorId());
        // After a bad-credentials failure the expiry reads -1, so a failed validation gives no day
        // count.
        assertEquals(-1, wrong.getDaysUntilPasswordExpiry());

        // a reply without the identity block that was asked for
        HttpServer noIdentity = answering("<ResponseValidateCredentials><DaysUntilPasswordExpiry>30"
                + "</DaysUntilPasswordExpiry></ResponseValidateCredentials>");
        try {
            // Same credentials as the first call, but aimed over HTTP at the one-off server's
            // port, so the canned reply is what gets parsed.
            ValidateCredentialsTransaction bare = new ValidateCredentialsTransaction(io,
                    new UserDomainPasswordCredentials("bob", "EXAMPLE", "b\u00f6b-Secret5"),
                    service("HTTP", noIdentity.getAddress().getPort()));
            bare.setDesiredInfo("user-identity");
            // The reply has an expiry but not the identity block that was asked for, and that gap
            // is reported as the UserNotFound error id.
            e = assertThrows(TransactionStatusException.class, bare::Transact);
            assertEquals("UserNotFound", e.getErrorId());
            // The expiry from that same reply is still read: 30 is kept even though Transact
            // threw.
            assertEquals(30, bare.getDaysUntilPasswordExpiry());
        } finally {
            // Stopping with delay 0 inside finally frees the port even when an assertion above
            // fails.
            noIdentity.stop(0);
        }
    }

    /** A SID token as the library's caller hands it in. */
    private static class SidToken implements SIDBasedToken, SupportsSidEnumeration {
        /**
         * Fixed identity for carol: SAM name EXAMPLE\carol, a user SID ending 1107 and one group
         * SID ending 513, the values the identity transaction is expected to echo.
         */
        public AccountIdentity getAccountIdentity() { return new AccountIdentity("carol", "EXAMPLE", "NT"); }
        public String getUserIdentity() { return "EXAMPLE\\carol"; }
        public String getUserSid() { return SID + "1107"; }
        public String[] getGroupSids() { return new String[] {SID + "513"}; }
    }

    @Test
    void userIdentityWithSidToken() throws Exception {
        UserIdentityTransaction t = new UserIdentityTransaction(io, new SidToken(), service());
        t.setDesiredInfo("user-identity");
        t.Transact();
        assertEquals("EXAMPLE\\carol", t.getUserNameSAM());
        // For this SID token the UPN is asserted as null, while the password path above gets one
        // back.
        assertNull(t.getUserNameUPN());
        assertEquals(SID + "1107", t.getUserSID());
        assertEquals(List.of(SID + "513"), t.getUserGroupSIDs());
    }

    @Test
    void accountInfoConvertsNamesAndListsFailures() throws Exception {
        // Three lookups, one per name type: a SAM name, a group SID, and a UPN the service does
        // not know.
        AccountInformation alice = new AccountInformation(AccountInfoType.SAM, "EXAMPLE\\alice");
        AccountInformation admins = new AccountInformation(AccountInfoType.SID, SID + "1202");
        AccountInformation nobody = new AccountInformation(AccountInfoType.UPN, "nobody@example.test");
        AccountInfoTransaction t = new AccountInfoTransaction(io, service(),
                new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1"), List.of(alice, admins, nobody));
        t.Transact();
        // Raw Map keyed by the AccountInformation objects passed in, so the same instances serve
        // as lookup keys below.
        Map map = t.getFullAccountInfoMap();
        FullAccountInfo a = (FullAccountInfo) map.get(alice);
        assertEquals(SID + "1105", a.getSid());
        assertEquals("EXAMPLE\\alice", a.getName());
        assertEquals("alice@example.test", a.getUpn());
        FullAccountInfo g = (FullAccountInfo) map.get(admins);
        assertEquals("EXAMPLE\\Admins", g.getName());
        assertNull(g.getUpn());
        // An unknown name still gets a key, mapped to null, so a caller must check the value and
        // not only containsKey.
        assertTrue(map.containsKey(nobody));
        assertNull(map.get(nobody));
        assertEquals(1, t.getLookupFailures().size());
        // Each failure is an Object[] of five values; for this lookup they are "IMA", a text
        // naming the missing account, the name looked up, its type "UPN", and null.
        assertArrayEquals(new Object[] {"IMA", "no UPN account nobody@example.test", "nobody@example.test", "UPN", null},
                (Object[]) t.getLookupFailures().get(0));
    }

    @Test
    void capabilitiesAreListedAndRecordedOnTheService() throws Exception {
        UserDomainPasswordCredentials token = new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1");
        CapabilitiesTransaction t = new CapabilitiesTransaction(io, service(), token);
        t.Transact();
        // List.equals also compares order, so this fixes the order in which the capabilities are
        // reported.
        List expected = List.of("separate-credentials-validation", "launch-reference",
                "integrated-authentication", "sid-enumeration");
        assertEquals(expected, t.getCapabilities());

        // A fresh service object, so any capabilities read from it next can only have been stored
        // by the discoverer.
        MPSService service = service();
        CapabilitiesDiscoverer.discoverCapabilities(service, io, token);
        assertEquals(expected, service.getCapabilities());
        // The "sid-enumeration" entry is what makes hasCapability true for SID_ENUMERATION.
        assertTrue(service.hasCapability(MPSServiceCapabilityType.SID_ENUMERATION));
    }
}
