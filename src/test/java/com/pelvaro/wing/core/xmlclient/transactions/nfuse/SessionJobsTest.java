/*
 * Lists one user's reconnectable sessions before and after disconnect and logoff transactions, all
 * against the inherited service() helper. The reconnect helper turns each returned App into
 * "name@host/session", so whole lists can be compared in order. Each step runs against the state
 * left by the transactions before it, so reordering the steps changes the expected lists.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.App;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SessionJobsTest extends StandInSupport {

    /**
     * Every transaction in this class acts for this one user.
     */
    private static final AccessToken ALICE = new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1");

    /**
     * Builds a new configuration on each call with ioConfig(false, 0).
     */
    private static IOConfig io() {
        return ioConfig(false, 0);
    }

    /** "InName@HostId/SessionId" of each reconnectable session. */
    private static List<String> reconnect(boolean withActive) throws Exception {
        // withActive is passed straight through and the other arguments stay fixed, so only that
        // flag changes what is listed.
        ReconnectTransaction t = new ReconnectTransaction(io(), service(), ALICE, "client1", "ica30", "win32", withActive, true);
        t.Transact();
        List<String> sessions = new ArrayList<>();
        for (Object o : t.getReconnectAppData()) {
            App a = (App) o;
            // Every returned session is expected to name its host by name, so getHostId yields
            // values like SRV1.
            assertEquals("name", a.getHostIdType());
            sessions.add(a.getAppName() + "@" + a.getHostId() + "/" + a.getSessionId());
        }
        return sessions;
    }

    @Test
    void reconnectListsWhatDisconnectAndLogoffLeave() throws Exception {
        assertEquals(List.of("Notepad@SRV1/3", "Desktop@VDI-ALICE2/1"), reconnect(false));
        // With the flag set, the list gains Word@SRV2/7 in the middle; the false call leaves it
        // out.
        assertEquals(List.of("Notepad@SRV1/3", "Word@SRV2/7", "Desktop@VDI-ALICE2/1"), reconnect(true));

        DisconnectTransaction disconnect = new DisconnectTransaction(io(), service(), ALICE, "device-1", "ica30", "win32", false);
        // Each entry is a two-element String[]; only the first slot, the tag, is filled here.
        disconnect.setTicketsAndTagsToInvalidate(Collections.singletonList(new String[] {"TAG-A2", null}));
        disconnect.Transact();
        // After the disconnect, the false call also lists Word@SRV2/7, giving the same three
        // sessions the true call gave before.
        assertEquals(List.of("Notepad@SRV1/3", "Word@SRV2/7", "Desktop@VDI-ALICE2/1"), reconnect(false));

        LogoffTransaction logoff = new LogoffTransaction(io(), service(), ALICE, "client1", "ica30", "win32", true);
        logoff.setTicketsAndTagsToInvalidate(Collections.singletonList(new String[] {"TAG-A1", null}));
        logoff.Transact();
        // The logoff that invalidated TAG-A1 removed Notepad@SRV1/3 and left the other two
        // sessions.
        assertEquals(List.of("Word@SRV2/7", "Desktop@VDI-ALICE2/1"), reconnect(true));

        // A logoff with a null client name and no tags set leaves nothing to reconnect, even with
        // active sessions included.
        new LogoffTransaction(io(), service(), ALICE, null, "ica30", "win32", true).Transact();
        assertEquals(List.of(), reconnect(true));
    }
}
