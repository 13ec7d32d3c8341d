/*
 * Checks how ErrorResponsePacket.handleError turns an XmlServiceErrorInfo into a thrown exception.
 * An error id the service knows, such as account-disabled, becomes a TransactionStatusException
 * that keeps the request class, the arguments, the internal error type and value, and the
 * properties map. Ids like version-mismatch, and ids with no mapping at all, become a
 * WireException whose only argument is the raw service id.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ErrorResponsePacketTest {

    /**
     * assertThrows fails the test unless handleError throws a WireException, so each use of this
     * helper also checks the exception type, always with RequestAppData as the request class.
     */
    private static WireException wire(String errorId) {
        return assertThrows(WireException.class,
                () -> ErrorResponsePacket.handleError(new XmlServiceErrorInfo("RequestAppData", errorId)));
    }

    @Test
    void serviceErrorIdsBecomeTaggedExceptions() {
        XmlServiceErrorInfo info = new XmlServiceErrorInfo("RequestAddress", "account-disabled", new String[]{"alice"});
        info.setInternalErrorType("IMA");
        info.setInternalErrorValue("0x80000001");
        Map props = new HashMap();
        props.put(TransactionStatusException.RETRY_KEY, "k1");
        info.setProperties(props);
        // Every field set on info above must reach the exception unchanged, including the RetryKey
        // property read back by its key.
        TransactionStatusException status = assertThrows(TransactionStatusException.class,
                () -> ErrorResponsePacket.handleError(info));
        assertEquals("CharlotteErrorAccountDisabled", status.getErrorId());
        assertEquals("RequestAddress", status.getRequestClass());
        assertArrayEquals(new Object[]{"alice"}, status.getErrorArguments());
        assertEquals("IMA", status.getInternalErrorType());
        assertEquals("0x80000001", status.getInternalError());
        assertEquals("k1", status.getProperty(TransactionStatusException.RETRY_KEY));

        // A mapped wire error gets its own id, but the raw service id still travels as the single
        // argument.
        WireException mapped = wire("version-mismatch");
        assertEquals("CharlotteErrorVersionMismatch", mapped.getErrorId());
        assertEquals("RequestAppData", mapped.getRequestClass());
        assertArrayEquals(new Object[]{"version-mismatch"}, mapped.getErrorArguments());

        // An id with no mapping falls back to CharlotteErrorOther and keeps the raw id as its
        // argument, so the original text is not lost.
        WireException unknown = wire("no-such-error");
        assertEquals("CharlotteErrorOther", unknown.getErrorId());
        assertEquals("RequestAppData", unknown.getRequestClass());
        assertArrayEquals(new Object[]{"no-such-error"}, unknown.getErrorArguments());
    }
}
