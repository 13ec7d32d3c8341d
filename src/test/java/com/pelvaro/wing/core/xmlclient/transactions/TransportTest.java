package com.pelvaro.wing.core.xmlclient.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ValidateCredentialsTransaction;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standins.SslRelayStandIn;
import standins.XmlServiceStandIn;

/** HTTPS, the SSL relay, HTTP error statuses mapped to WireException ids, and retries. */
class TransportTest extends StandInSupport {
    private static XmlServiceStandIn https;
    private static SslRelayStandIn relay;

    @BeforeAll
    static void start() throws Exception {
        https = new XmlServiceStandIn(0, true);
        https.start();
        relay = new SslRelayStandIn(0);
        relay.start();
    }

    @AfterAll
    static void stop() {
        relay.stop();
        https.stop();
    }

    /** Validates alice's credentials over the connection and returns the days until expiry. */
    private static int validate(IOConfig io, MPSConnectionConfig config) throws Exception {
        ValidateCredentialsTransaction t = new ValidateCredentialsTransaction(io,
                new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1"), new MPSService(config));
        t.Transact();
        return t.getDaysUntilPasswordExpiry();
    }

    @Test
    void transactionOverHttps() throws Exception {
        assertEquals(30, validate(StandInSupport.ioConfig(false, 0), StandInSupport.connection("HTTPS", https.getPort(), 0)));
    }

    @Test
    void transactionThroughTheSslRelay() throws Exception {
        IOConfig io = StandInSupport.ioConfig(false, 0);
        assertEquals(30, validate(io, StandInSupport.connection("SSL", server.getPort(), relay.getPort())));

        // a target the relay cannot reach: the relay refuses the CONNECT
        int closed;
        // Binding and then closing a server socket yields a port that was free a moment ago and
        // now has no listener, which gives the relay a target it cannot connect to.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        WireException e = assertThrows(WireException.class,
                () -> validate(io, StandInSupport.connection("SSL", closed, relay.getPort())));
        assertEquals("SocksErrorGeneralError", e.getErrorId());
        assertEquals("Socks5ConnectFailed", e.getRootCauseId());
    }

    @Test
    void httpErrorStatusGivesItsErrorPacketId() {
        MPSConnectionConfig config = new MPSConnectionConfig("HTTP", "localhost", server.getPort(), "/scripts/none.dll",
                StandInSupport.INTEGRATED_PN_PATH, StandInSupport.ADMIN_PATH, 0, false);
        WireException e = assertThrows(WireException.class, () -> validate(StandInSupport.ioConfig(false, 0), config));
        assertEquals("HttpErrorPacket404", e.getErrorId());
    }

    @Test
    void unansweredRequestIsSentRequestLimitTimesThenFails() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        // Each accepted connection is read once and closed without any reply, so every attempt the
        // client makes ends unanswered and is counted.
        try (ServerSocket closer = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = closer.accept()) {
                            connections.incrementAndGet();
                            s.getInputStream().read(new byte[8192]);
                        }
                    }
                } catch (Exception e) {
                    // server socket closed
                }
            });
            t.setDaemon(true);
            t.start();
            // Timeout 2000 and request limit 3. With every attempt unanswered, the client opens
            // exactly three connections and then throws ServerReadError; the two assertions below
            // check both facts.
            IOConfig io = new IOConfig(2000, 3, false, 0, new StaticEnvironmentAdaptor());
            WireException e = assertThrows(WireException.class,
                    () -> validate(io, StandInSupport.connection("HTTP", closer.getLocalPort(), 0)));
            assertEquals("ServerReadError", e.getErrorId());
            assertEquals(3, connections.get());
        }
    }
}
