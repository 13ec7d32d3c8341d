/*
 * Tests the STA ticket client against three StaBStandIn servers shared by all tests: STA-A and
 * STA-B, plus STA-OLD, which the fallback test treats as v1-only. Each test builds a group of STA
 * URLs, asks for a ticket for a fixed server address, user and application, and checks the
 * ticket's shape and that the issuing server stored data for it. The cases cover the v1 connection
 * document, redundant tickets, v4-to-v1 fallback, skipping a failing STA, concurrent requests and
 * every STA being down.
 */
package com.pelvaro.wing.core.xmlclient;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.STAGroup;
import com.pelvaro.wing.types.ServiceAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standins.StaStandIn;

class STAClientImplTest {
    /**
     * Started once before the class and stopped once after it, so every test talks to the same
     * three servers.
     */
    static StaStandIn staA, staB, staV1;
    STAClientImpl client;

    @BeforeAll
    static void startStas() throws Exception {
        staA = new StaStandIn(0, false, "STA-A");
        staB = new StaStandIn(0, false, "STA-B");
        staV1 = new StaStandIn(0, true, "STA-OLD");
        staA.start();
        staB.start();
        staV1.start();
    }

    @AfterAll
    static void stopStas() {
        staA.stop();
        staB.stop();
        staV1.stop();
    }

    // A fresh client per test: a client that fell back to v1 keeps sending v1 requests.
    @BeforeEach
    void newClient() {
        client = new STAClientImpl(StandInSupport.ioConfig(false, 0), new StaticEnvironmentAdaptor());
    }

    @AfterEach
    void disposeClient() {
        client.dispose();
    }

    static String url(int port) {
        // Upper-case scheme and a fixed script path on localhost; only the port differs between
        // servers.
        return "HTTP://localhost:" + port + "/scripts/CtxSta.dll";
    }

    static STAGroup failover(String... urls) {
        // false and 60000 are the same in every group the tests build; only the URL list and its
        // order vary.
        return new STAGroup(Arrays.asList(urls), false, 60000);
    }

    String ticket(STAGroup group, boolean refreshable, boolean redundant) throws Exception {
        // Fixed server address, credentials and application, with null for the three optional
        // arguments; only the ticket string is returned.
        return client.getTicket(group, new ServiceAddress("10.0.0.11:1494"), null, null, null,
                new UserDomainPasswordCredentials("alice", "EXAMPLE", "pw"), "notepad",
                refreshable, redundant).getTicket();
    }

    /**
     * Binds an ephemeral port and closes the socket on return, so that port is very likely unused
     * and connections to it are refused.
     */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void v1TicketCarriesConnectionDocument() throws Exception {
        String t = ticket(failover(url(staA.getPort())), false, false);

        // Non-refreshable and non-redundant gives type 1, then the issuing STA's id, then hex
        // digits.
        assertTrue(t.matches(";1;STA-A;[0-9A-F]+"), t);
        // The connection document is compared as an exact string, including the comment-form
        // DOCTYPE and the element order.
        assertEquals("<?xml version=\"1.0\"?><!--DOCTYPE CtxConnInfoProtocol SYSTEM \"CtxConnInfo.dtd\"-->"
                + "<CtxConnInfo version=\"1.0\"><ServerAddress>10.0.0.11:1494</ServerAddress>"
                + "<UserName>alice</UserName><UserDomain>EXAMPLE</UserDomain>"
                + "<ApplicationName>notepad</ApplicationName><Protocol>ICA</Protocol></CtxConnInfo>",
                staA.getStoredXData(t));
    }

    @Test
    void redundantTicketHoldsBothAuthorities() throws Exception {
        String t = ticket(failover(url(staA.getPort()), url(staB.getPort())), false, true);

        // Redundant with two STAs gives type 42, followed by each STA's id and hex part in group
        // order.
        assertTrue(t.matches(";42;STA-A;[0-9A-F]+;STA-B;[0-9A-F]+"), t);
        assertNotNull(staA.getStoredXData(t));
        assertNotNull(staB.getStoredXData(t));
    }

    @Test
    void v4RequestToV1OnlyStaFallsBackToV1() throws Exception {
        // A refreshable request to STA-A gives a type 4 ticket.
        String v4 = ticket(failover(url(staA.getPort())), true, false);
        // The same request to STA-OLD comes back as a type 1 ticket issued by STA-OLD.
        String t = ticket(failover(url(staV1.getPort())), true, false);

        assertTrue(v4.matches(";4;STA-A;[0-9A-F]+"), v4);
        assertNotNull(staA.getStoredXData(v4));
        assertTrue(t.matches(";1;STA-OLD;[0-9A-F]+"), t);
        assertNotNull(staV1.getStoredXData(t));
        // The fallback is for good: this client now asks every STA for v1 tickets.
        assertTrue(ticket(failover(url(staA.getPort())), true, false).startsWith(";1;STA-A;"));
    }

    @Test
    void failedStaIsSkippedThenBypassed() throws Exception {
        // The first STA accepts connections and closes them at once, counting them.
        AtomicInteger accepts = new AtomicInteger();
        try (ServerSocket broken = new ServerSocket(0)) {
            // The loop ends when try-with-resources closes the server socket, since accept then
            // throws.
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = broken.accept()) {
                        accepts.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so a loop still blocked in accept cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
            String[] urls = { url(broken.getLocalPort()), url(staA.getPort()) };

            // The broken STA is listed first, so the client must try it, fail, and move on to
            // STA-A.
            assertTrue(ticket(failover(urls), false, false).startsWith(";1;STA-A;"));
            int tried = accepts.get();
            assertTrue(tried > 0);

            // An equal group on the next call shares the pool, which still bypasses the failed STA.
            assertTrue(ticket(failover(urls), false, false).startsWith(";1;STA-A;"));
            // No new connection reached the broken STA, so the second call did not try it at all.
            assertEquals(tried, accepts.get());
        }
    }

    @Test
    void concurrentRequestsToOneStaAllGetTickets() throws Exception {
        // Each request's tried marks are its own: one request's mark neither hides the only STA
        // from the others (no ticket) nor is cleared while they still need it (a second ticket
        // from the same STA, where a redundant request to one STA gets one v4 ticket).
        STAGroup group = failover(url(staA.getPort()));
        // 16 threads share 600 redundant requests to a one-STA group, so many requests overlap on
        // the same group.
        ExecutorService threads = Executors.newFixedThreadPool(16);
        try {
            List<Future<String>> tickets = new ArrayList<>();
            for (int i = 0; i < 600; ++i) {
                tickets.add(threads.submit(() -> ticket(group, false, true)));
            }
            for (Future<String> t : tickets) {
                String ticket = t.get();
                // Any other shape, or an exception rethrown by get, fails the test.
                assertTrue(ticket.matches(";4;STA-A;[0-9A-F]+"), ticket);
            }
        } finally {
            // shutdown runs even when an assertion fails, and lets tasks already submitted finish.
            threads.shutdown();
        }
    }

    @Test
    void allStasDownGivesSourceIOException() throws Exception {
        // Two distinct ephemeral ports, each closed before use, so every connection attempt fails.
        STAGroup group = failover(url(closedPort()), url(closedPort()));

        // With no STA reachable the client throws SourceIOException instead of returning a ticket.
        assertThrows(SourceIOException.class, () -> ticket(group, false, false));
    }
}
