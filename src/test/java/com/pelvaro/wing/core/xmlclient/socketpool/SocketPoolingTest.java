package com.pelvaro.wing.core.xmlclient.socketpool;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.CapabilitiesTransaction;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Socket pooling through the transactions. The client talks to the stand-in through a counting
 * forwarder, which tells how many connections the client opened and closed.
 */
class SocketPoolingTest extends StandInSupport {
    static ServerSocket forwarder;
    static final AtomicInteger opened = new AtomicInteger(), closed = new AtomicInteger();
    static final List<Socket> upstream = new CopyOnWriteArrayList<>();
    IOConfig ioConfig;

    @BeforeAll
    static void start() throws IOException {
        forwarder = new ServerSocket(0);
        daemon(() -> {
            try {
                while (true) {
                    Socket client = forwarder.accept();
                    opened.incrementAndGet();
                    Socket server = new Socket("localhost", StandInSupport.server.getPort());
                    upstream.add(server);
                    daemon(() -> pipe(client, server, true));
                    daemon(() -> pipe(server, client, false));
                }
            } catch (IOException e) {
                // forwarder closed
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "forwarder");
        t.setDaemon(true);
        t.start();
    }

    /** Copies until either side ends, then closes both; a client side that ends counts as closed. */
    static void pipe(Socket from, Socket to, boolean fromClient) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other pipe closed the sockets
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // nothing to do
        }
        if (fromClient)
            closed.incrementAndGet();
    }

    /** Every connection of the last test is closed; counting starts again. */
    @BeforeEach
    void settle() throws InterruptedException {
        await(opened.get(), closed::get);
        opened.set(0);
        closed.set(0);
        upstream.clear();
    }

    @AfterEach
    void dispose() {
        if (ioConfig != null)
            ioConfig.dispose();
    }

    @AfterAll
    static void stop() throws IOException {
        forwarder.close();
        for (Socket s : upstream)
            s.close();
    }

    List capabilities() throws Exception {
        CapabilitiesTransaction t = new CapabilitiesTransaction(ioConfig,
                StandInSupport.service("HTTP", forwarder.getLocalPort()), null);
        t.Transact();
        return t.getCapabilities();
    }

    static void await(int expected, IntSupplier actual) throws InterruptedException {
        for (int i = 0; i < 300 && actual.getAsInt() != expected; i++)
            Thread.sleep(10);
        assertEquals(expected, actual.getAsInt());
    }

    static int managers() {
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("SocketPoolManager")).count();
    }

    @Test
    void twoTransactionsInARowReuseOneConnection() throws Exception {
        ioConfig = StandInSupport.ioConfig(true, 1);
        assertTrue(capabilities().contains("sid-enumeration"));
        assertEquals(4, capabilities().size());
        Thread.sleep(50); // room for the manager to (wrongly) open another
        assertEquals(1, opened.get());
        assertEquals(0, closed.get());
    }

    @Test
    void managerKeepsPoolSizeIdleSocketsPerKeyOffTheCallersThread() throws Exception {
        ioConfig = StandInSupport.ioConfig(true, 2);
        capabilities();
        await(2, opened::get); // the manager opened the second one
        capabilities();
        capabilities();
        Thread.sleep(50);
        assertEquals(2, opened.get()); // taking and returning opens and closes nothing
        assertEquals(0, closed.get());
        // Three out at once, all handed back: one idle socket too many, which the manager closes.
        SocketFactory factory = ioConfig.getSocketFactory();
        Socket[] out = new Socket[3];
        for (int i = 0; i < 3; i++)
            out[i] = factory.createSocket("localhost", forwarder.getLocalPort());
        for (Socket s : out)
            s.close();
        await(3, opened::get);
        await(1, closed::get);
    }

    @Test
    void pooledConnectionClosedByTheServerIsReplaced() throws Exception {
        ioConfig = StandInSupport.ioConfig(true, 1);
        capabilities();
        for (Socket s : upstream)
            s.close();
        await(1, closed::get); // the pooled connection is cut
        assertEquals(4, capabilities().size());
    }

    @Test
    void disposingIOConfigDisposesThePool() throws Exception {
        int threads = managers();
        ioConfig = StandInSupport.ioConfig(true, 1);
        SocketFactory factory = ioConfig.getSocketFactory();
        capabilities();
        ioConfig.dispose();
        assertThrows(IllegalStateException.class, () -> factory.createSocket("localhost", forwarder.getLocalPort()));
        assertThrows(IllegalStateException.class, ioConfig::getSocketFactory);
        assertEquals(threads, managers()); // the manager's thread has ended
        await(1, closed::get); // and the idle socket is closed
    }
}
