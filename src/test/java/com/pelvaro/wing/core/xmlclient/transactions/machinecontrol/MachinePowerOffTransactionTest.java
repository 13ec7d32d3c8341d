package com.pelvaro.wing.core.xmlclient.transactions.machinecontrol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.types.AccessConditions;
import org.junit.jupiter.api.Test;

class MachinePowerOffTransactionTest extends StandInSupport {

    private static final AccessToken ALICE = new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1");

    private static MachinePowerOffTransaction powerOff(String machine) throws Exception {
        MachinePowerOffTransaction t = new MachinePowerOffTransaction(ioConfig(false, 0), ALICE, service());
        t.setMachineName(machine);
        return t;
    }

    @Test
    void powersOffTheUsersMachine() throws Exception {
        // The domain-qualified name is used here, while the request below uses the bare name and
        // still finds the machine already off.
        MachinePowerOffTransaction t = powerOff("EXAMPLE\\VDI-ALICE");
        t.setAccessConditions(new AccessConditions("ExampleFarm", "F1", "S1", null));
        t.Transact();

        // now off: machine control answers with an ErrorValue alone (power-state off)
        WireException e = assertThrows(WireException.class, powerOff("VDI-ALICE")::Transact);
        // That reply carries no error id the client maps, so it falls back to CharlotteErrorOther.
        assertEquals("CharlotteErrorOther", e.getErrorId());
    }

    @Test
    void machineControlErrorsCarryTheirValueAndArguments() throws Exception {
        TransactionStatusException e = assertThrows(TransactionStatusException.class, powerOff("VDI-NONE")::Transact);
        assertEquals("ResourceNotFound", e.getErrorId());
        // For an unknown machine, the internal error type names the field and the internal error
        // is the value that was not found.
        assertEquals("machine-name", e.getInternalErrorType());
        assertEquals("VDI-NONE", e.getInternalError());

        MachinePowerOffTransaction unresponsive = powerOff("VDI-ALICE2");
        unresponsive.setDesktopDisplayName("Second Desktop");
        e = assertThrows(TransactionStatusException.class, unresponsive::Transact);
        assertEquals("ServerTimedOut", e.getErrorId());
        // The arguments are the domain-qualified user name from the token and the display name set
        // above, so a message can name both.
        assertArrayEquals(new Object[] {"EXAMPLE\\alice", "Second Desktop"}, e.getErrorArguments());
    }
}
