/*
 * Converts access tokens into the protocol's Credentials block and back, and fills change-password
 * requests. Password tokens become a user, a domain and a type, with the password in ctx1
 * encoding. Guest, link-authenticated and SID-enumerating tokens fill their own fields and send no
 * password, and a token kind the converter does not handle gives null. In the reverse direction,
 * domain-qualified and UPN names are split and the matching token class is rebuilt. The ctx1
 * helper encodes expected passwords the same way, so wire values can be compared directly.
 */
package com.pelvaro.wing.core.xmlclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.AllUserToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.NDSCredentials;
import com.pelvaro.authentication.tokens.SIDBasedToken;
import com.pelvaro.authentication.tokens.SupportsSidEnumeration;
import com.pelvaro.authentication.tokens.UPNCredentials;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.util.CitrixCodec;
import com.pelvaro.wing.util.Strings;
import com.pelvaro.xml.AdminProtocol.RequestChangePassword;
import com.pelvaro.xml.NFuseProtocol.Credentials;
import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.Password;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class AccessTokenConverterTest {

    /**
     * Expected ctx1 value: the password's UTF-8 bytes XORed with the byte 0xa5, then passed
     * through encodeAtoP.
     */
    private static String ctx1(String password) {
        return CitrixCodec.encodeAtoP(CitrixCodec.encodeXOR(password.getBytes(StandardCharsets.UTF_8), (byte) 0xa5));
    }

    /**
     * Checks a password-style result: name, domain, type and encoded password are set, and the
     * anonymous, link and ID fields are null.
     */
    private static void assertCreds(Credentials c, String user, String domain, String type, String password) {
        assertEquals(user, c.UserName);
        assertEquals(domain, c.Domain.Domain);
        assertEquals(type, c.Domain.type);
        assertEquals("ctx1", c.Password.encoding);
        assertEquals(ctx1(password), c.Password.Password);
        assertNull(c.AnonymousUser);
        assertNull(c.LinkAuthenticated);
        assertNull(c.ID);
    }

    /** A SID token as the library's caller hands it in. */
    private static AccessToken sidToken(String userSid, String[] groupSids) {
        // A local class, so each call captures its own user and group SIDs, including null for a
        // token that cannot list them.
        class SidToken implements SIDBasedToken, SupportsSidEnumeration {
            public AccountIdentity getAccountIdentity() { return new AccountIdentity("alice", "CORP", "NT"); }
            public String getUserIdentity() { return "CORP\\alice"; }
            public String getUserSid() { return userSid; }
            public String[] getGroupSids() { return groupSids; }
        }
        return new SidToken();
    }

    @Test
    void eachTokenKindBecomesNFuseCredentials() throws Exception {
        assertCreds(AccessTokenConverter.accessTokenToNFuseCredentials(new UserDomainPasswordCredentials("alice", "CORP", "pä55w0rd")),
                "alice", "CORP", "NT", "pä55w0rd");
        // A UPN token sends the whole UPN as the user name, with an empty domain of type NT.
        assertCreds(AccessTokenConverter.accessTokenToNFuseCredentials(new UPNCredentials("alice@corp.example", "pw1")),
                "alice@corp.example", "", "NT", "pw1");
        // An NDS token sends its tree as the domain and "NDS" as the type.
        assertCreds(AccessTokenConverter.accessTokenToNFuseCredentials(new NDSCredentials(".alice.corp", "TREE", "pw2")),
                ".alice.corp", "TREE", "NDS", "pw2");

        Credentials guest = AccessTokenConverter.accessTokenToNFuseCredentials(new GuestToken());
        // A guest becomes an empty AnonymousUser with no name, domain or password.
        assertEquals("", guest.AnonymousUser);
        assertNull(guest.UserName);
        assertNull(guest.Domain);
        assertNull(guest.Password);

        // A token kind with no conversion, here an AllUserToken, gives null instead of throwing.
        assertNull(AccessTokenConverter.accessTokenToNFuseCredentials(new AllUserToken() {
            public AccountIdentity getAccountIdentity() { return null; }
            public String getUserIdentity() { return "all"; }
        }));

        // with link validation a password token is sent as link-authenticated, without its password
        Credentials linked = AccessTokenConverter.accessTokenToNFuseCredentials(
                new UserDomainPasswordCredentials("alice", "CORP", "pw"), true, false);
        assertEquals("", linked.LinkAuthenticated);
        assertNull(linked.UserName);
        assertNull(linked.Password);
    }

    @Test
    void sidEnumeratingTokenSendsSamAndSidsOrFails() throws Exception {
        // With SIDs present, the token becomes a list of IDs instead of a name and password.
        Credentials c = AccessTokenConverter.accessTokenToNFuseCredentials(
                sidToken("S-1-5-21-7-1001", new String[]{"S-1-5-21-7-513", "S-1-5-32-545"}));
        // The order is fixed: the SAM name first, then the user SID, then each group SID in the
        // token's order.
        String[][] expected = {{"SAM", "CORP\\alice"}, {"SID", "S-1-5-21-7-1001"}, {"SID", "S-1-5-21-7-513"}, {"SID", "S-1-5-32-545"}};
        assertEquals(expected.length, c.ID.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], c.ID[i].type);
            assertEquals(expected[i][1], c.ID[i].ID);
        }
        assertNull(c.UserName);
        assertNull(c.Password);

        // Without SIDs and with (false, false), only the SAM entry is sent.
        Credentials samOnly = AccessTokenConverter.accessTokenToNFuseCredentials(sidToken(null, null), false, false);
        assertEquals(1, samOnly.ID.length);
        assertEquals("SAM", samOnly.ID[0].type);

        // The one-argument form throws SidEnumerationFailed for the same SID-less token that
        // (false, false) accepts, so the two calls are not equivalent.
        TransactionStatusException e = assertThrows(TransactionStatusException.class,
                () -> AccessTokenConverter.accessTokenToNFuseCredentials(sidToken(null, null)));
        assertEquals("SidEnumerationFailed", e.getErrorId());
    }

    @Test
    void credentialsBecomeAccessTokens() {
        // The domain inside "CORP\alice" wins over the separate "OTHER" argument.
        AccessToken nt = AccessTokenConverter.credentialsToAccessToken("CORP\\alice", "OTHER", "pw", "NT");
        UserDomainPasswordCredentials udp = assertInstanceOf(UserDomainPasswordCredentials.class, nt);
        assertEquals("alice", udp.getUser());
        assertEquals("CORP", udp.getDomain());
        assertEquals("pw", udp.getPassword());

        // A name containing "@" with an empty domain becomes UPN credentials holding the whole
        // name.
        UPNCredentials upn = assertInstanceOf(UPNCredentials.class,
                AccessTokenConverter.credentialsToAccessToken("alice@corp.example", "", "pw", "NT"));
        assertEquals("alice@corp.example", upn.getUPN());

        // NDS from wire credentials, ctx1 password read back as UTF-16LE
        Credentials wire = new Credentials();
        wire.UserName = ".alice.corp";
        wire.Domain = new Domain();
        wire.Domain.Domain = "TREE";
        wire.Domain.type = "NDS";
        wire.Password = new Password();
        wire.Password.encoding = "ctx1";
        // Here the bytes are UTF-16LE, not the UTF-8 that ctx1() uses, and the decoded password
        // must come back unchanged.
        wire.Password.Password = CitrixCodec.encodeAtoP(CitrixCodec.encodeXOR(Strings.toUTF16LEBytes("pä55"), (byte) 0xa5));
        // Type "NDS" selects NDS credentials, with the name and tree taken from the wire fields.
        NDSCredentials nds = assertInstanceOf(NDSCredentials.class, AccessTokenConverter.credentialsToAccessToken(wire));
        assertEquals(".alice.corp", nds.getName());
        assertEquals("TREE", nds.getTree());
        assertEquals("pä55", nds.getPassword());

        Credentials anonymous = new Credentials();
        // An empty AnonymousUser on its own is enough to produce a guest token.
        anonymous.AnonymousUser = "";
        assertInstanceOf(GuestToken.class, AccessTokenConverter.credentialsToAccessToken(anonymous));

        // An empty user after the backslash, an empty part before "@", or an empty name all give
        // null; the bad string doubles as the assertion message.
        for (String bad : new String[]{"CORP\\", "@corp.example", ""}) {
            assertNull(AccessTokenConverter.credentialsToAccessToken(bad, "CORP", "pw", "NT"), bad);
        }
    }

    @Test
    void fillChangePasswordReqTakesNameDomainAndPlainOldPassword() throws Exception {
        RequestChangePassword req = new RequestChangePassword();
        // Returns true after filling the name, an NT domain and the old password as plain text,
        // not ctx1.
        assertTrue(AccessTokenConverter.fillChangePasswordReq(new UserDomainPasswordCredentials("alice", "CORP", "old"), req));
        assertEquals("alice", req.UserName);
        assertEquals("CORP", req.Domain.Domain);
        assertEquals("NT", req.Domain.type);
        assertEquals("old", req.OldPassword);

        RequestChangePassword untouched = new RequestChangePassword();
        // A guest has nothing to fill: the call returns false and the request fields stay null.
        assertFalse(AccessTokenConverter.fillChangePasswordReq(new GuestToken(), untouched));
        assertNull(untouched.UserName);
    }
}
