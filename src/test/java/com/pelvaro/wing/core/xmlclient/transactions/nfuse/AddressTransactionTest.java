package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.ErrorResolution;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class AddressTransactionTest extends StandInSupport {

    private static final AccessToken ALICE = new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1");

    /**
     * The address type goes to the constructor, while the name and token are set afterwards.
     */
    private static AddressTransaction address(String name, String type, AccessToken token) throws Exception {
        AddressTransaction t = new AddressTransaction(ioConfig(false, 0), service(), type);
        t.setNameToResolve(name);
        t.setAccessToken(token);
        return t;
    }

    @Test
    void resolvesAppsAndSessionsToAddresses() throws Exception {
        AddressTransaction word = address("Word", "dns-port", ALICE);
        word.setAccessConditions(new AccessConditions("ExampleFarm", "F1", "S1", new String[] {"lan"}));
        word.Transact();
        assertEquals("srv2.example.test:1494", word.getServerAddress());
        assertEquals(AddressType.DNS_PORT, word.getServerAddressType());
        assertEquals("relay.example.test:443", word.getSSLRelayAddress());
        assertEquals(AddressType.DNS_PORT, word.getSSLRelayAddressType());
        assertEquals("srv2.example.test:2598", word.getCGPAddress());
        assertNotNull(word.getTicketTag());

        // With setAlternate and type dot, the server address is a bare dotted address while the
        // CGP address adds port 2598, which gives the type DOT_PORT.
        AddressTransaction alt = address("Notepad", "dot", ALICE);
        alt.setAlternate(true);
        alt.Transact();
        assertEquals("203.0.113.11", alt.getServerAddress());
        assertEquals("203.0.113.11:2598", alt.getCGPAddress());
        assertEquals(AddressType.DOT_PORT, alt.getCGPAddressType());

        // Host id, host id type and session id make the request resolve an existing session on
        // that host, so the reply names SRV1's address.
        AddressTransaction session = address("Notepad", "dns", ALICE);
        session.setHostId("SRV1");
        session.setHostIdType("name");
        session.setSessionId("3");
        session.Transact();
        assertEquals("srv1.example.test", session.getServerAddress());
    }

    @Test
    void retryRequiredCarriesItsKeyAndDelayHint() throws Exception {
        TransactionStatusException e = assertThrows(TransactionStatusException.class,
                address("Reports", "dot", ALICE)::Transact);
        // The first request is refused with a retry key. Sending that key back in an otherwise
        // identical request completes the resolution.
        assertEquals("RetryRequired", e.getErrorId());
        // The delay hint comes back as a number, so it is compared with the int 2 and not with a
        // string.
        assertEquals(2, e.getProperty("RetryDelayHint"));
        assertEquals("server-starting", e.getProperty("RetryReason"));
        String key = (String) e.getProperty("RetryKey");
        assertNotNull(key);

        AddressTransaction retry = address("Reports", "dot", ALICE);
        retry.setRetryKey(key);
        retry.Transact();
        assertEquals("10.0.0.12", retry.getServerAddress());
    }

    @Test
    void errorsCarryTheirIdsArgumentsAndRemedies() throws Exception {
        assertEquals("ResourceNotFound", assertThrows(TransactionStatusException.class,
                address("NoSuchApp", "dot", ALICE)::Transact).getErrorId());

        // This user's error arguments are built from the token's domain and user name plus the
        // friendly name set on the next line.
        AddressTransaction desktop = address("Desktop", "dot",
                new UserDomainPasswordCredentials("bob", "EXAMPLE", "b\u00f6b-Secret5"));
        desktop.setResourceFriendlyName("Windows Desktop");
        TransactionStatusException e = assertThrows(TransactionStatusException.class, desktop::Transact);
        assertEquals("WorkstationInMaintenance", e.getErrorId());
        assertArrayEquals(new Object[] {"EXAMPLE\\bob", "Windows Desktop"}, e.getErrorArguments());

        AddressTransaction session = address("Desktop", "dot", ALICE);
        session.setHostId("VDI-ALICE2");
        session.setHostIdType("name");
        session.setSessionId("1");
        e = assertThrows(TransactionStatusException.class, session::Transact);
        assertEquals("CharlotteAppHostUnreachable", e.getErrorId());
        // Besides the id, the exception carries a suggested remedy, which callers query with
        // hasSuggestedResolution.
        assertTrue(e.hasSuggestedResolution(ErrorResolution.RESTART_DESKTOP));

        // no access token: the error still names the resource
        HttpServer noDesktop = answering("<ResponseAddress><ErrorId>no-available-workstation</ErrorId></ResponseAddress>");
        try {
            AddressTransaction anonymous = new AddressTransaction(ioConfig(false, 0),
                    service("HTTP", noDesktop.getAddress().getPort()), "dot");
            anonymous.setNameToResolve("Desktop");
            e = assertThrows(TransactionStatusException.class, anonymous::Transact);
            assertEquals("NoAvailableWorkstation", e.getErrorId());
            // With no access token the user argument is null, but the resource name still fills
            // the second slot.
            assertArrayEquals(new Object[] {null, "Desktop"}, e.getErrorArguments());
        } finally {
            // The answering server is the caller's to stop, so finally releases it even when an
            // assertion fails.
            noDesktop.stop(0);
        }
    }
}
