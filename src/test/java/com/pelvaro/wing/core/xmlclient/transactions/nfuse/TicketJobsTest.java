/*
 * Issues launch references and tickets for one user through two transactions, each configured by
 * setters before Transact. launchReference asks for a reference tied to a ticket tag; ticket then
 * presents the same tag with that reference and returns the ticket. A ticket request carrying a
 * reference the service never issued fails with a TransactionStatusException.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import org.junit.jupiter.api.Test;

class TicketJobsTest extends StandInSupport {

    private static final AccessToken ALICE = new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1");

    /**
     * The tag, launch type ICA, a time-to-live of 60 and the user are all set before Transact;
     * getLaunchReference is read only after it.
     */
    private static String launchReference(String tag) throws Exception {
        LaunchReferenceTransaction t = new LaunchReferenceTransaction(ioConfig(false, 0), service());
        t.setTicketTag(tag);
        t.setLaunchType("ICA");
        t.setTimeToLive(60);
        t.setAccessToken(ALICE);
        t.Transact();
        return t.getLaunchReference();
    }

    /**
     * Asks for type "ica" with a time-to-live of 200; the tag and reference tie it to an earlier
     * launchReference call.
     */
    private static MPSAuthTicket ticket(String tag, String launchRef) throws Exception {
        TicketTransaction t = new TicketTransaction(ioConfig(false, 0), service());
        t.setTicketTag(tag);
        t.setLaunchReference(launchRef);
        t.setTicketType("ica");
        t.setTimeToLive(200);
        t.setAccessToken(ALICE);
        t.Transact();
        return t.getTicket();
    }

    @Test
    void launchReferenceForATicketTag() throws Exception {
        // A reference is 32 lowercase hex characters.
        assertTrue(launchReference("TAG-L1").matches("[0-9a-f]{32}"));
    }

    @Test
    void ticketIsIssuedForTheUserAndChecksTheLaunchReference() throws Exception {
        String ref = launchReference("TAG-T1");
        MPSAuthTicket ticket = ticket("TAG-T1", ref);
        // The ticket string is 30 uppercase hex characters, and its account identity splits the
        // user into account and authority.
        assertTrue(ticket.getTicket().matches("[0-9A-F]{30}"));
        assertEquals("alice", ticket.getAccountIdentity().getAccount());
        assertEquals("EXAMPLE", ticket.getAccountIdentity().getAuthority());

        // A well-formed 32-hex reference that was never issued is refused with ResourceNotFound,
        // so a valid format alone is not enough.
        TransactionStatusException e = assertThrows(TransactionStatusException.class,
                () -> ticket("TAG-T1", "0123456789abcdef0123456789abcdef"));
        assertEquals("ResourceNotFound", e.getErrorId());
    }
}
