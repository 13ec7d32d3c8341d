/*
 * Captures what logException writes for TransactionStatusException and WireException by attaching
 * a collecting handler to the com.pelvaro.wing logger for the length of each test. Each message
 * takes the resource-bundle text for the error id, filled with its arguments. It is prefixed by
 * the name passed in and, when one is set, by the request class in brackets. messages() returns
 * the captured texts in order and fails if any record is not SEVERE.
 */
package com.pelvaro.wing.core.xmlclient.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import com.pelvaro.wing.util.LocalizableString;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** logException of both subclasses, seen through the diagnostic logger. */
class XmlClientExceptionTest {

    /**
     * Supplies the resource bundles that both the LocalizableString and logException use to look
     * up message text.
     */
    private final StaticEnvironmentAdaptor tools = new StaticEnvironmentAdaptor();
    /**
     * Records logged to loggers below this name reach the handler through the usual parent-handler
     * propagation of java.util.logging.
     */
    private final Logger logger = Logger.getLogger("com.pelvaro.wing");
    private final List<LogRecord> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        public void publish(LogRecord r) { records.add(r); }
        public void flush() { }
        public void close() { }
    };

    /**
     * The handler is attached before each test and removed after it, so handlers do not pile up on
     * the shared logger.
     */
    @BeforeEach
    void attach() {
        logger.addHandler(handler);
    }

    @AfterEach
    void detach() {
        logger.removeHandler(handler);
    }

    private List<String> messages() {
        List<String> out = new ArrayList<>();
        for (LogRecord r : records) {
            assertEquals(Level.SEVERE, r.getLevel());
            out.add(r.getMessage());
        }
        return out;
    }

    @Test
    void transactionStatusExceptionLogsBundleTextWithArguments() {
        // The arguments fill the text in the bundle's order, not the array's: ws1 appears before
        // alice in the expected message.
        TransactionStatusException refused = new TransactionStatusException("ConnectionRefused", new String[]{"alice", "ws1"});
        refused.setRequestClass("RequestAddress");
        // The extra LocalizableString text goes before the error's own text, right after the "xml1
        // [RequestAddress]: " prefix.
        refused.logException("xml1", new LocalizableString(tools.getResourceBundleFactory("xmlclient_strings"), "STAClientImpl.STAFailed"), tools);

        XmlServiceErrorInfo info = new XmlServiceErrorInfo("RequestAppData", "unspecified");
        info.setInternalErrorType("IMA");
        info.setInternalErrorValue("0x80000001");
        // A null name and no request class shrink the prefix to ":"; the internal error type and
        // value fill the message.
        new TransactionStatusException("CharlotteErrorUnspecified", info).logException(null, tools);

        // The expected list has only two entries, so this bad-credentials call adds no record.
        new TransactionStatusException("CharlotteErrorBadCredentials").logException("xml1", tools);

        assertEquals(List.of(
                "xml1 [RequestAddress]: Getting a ticket from an STA server failed. The desktop ws1 refused the connection of user alice.",
                ":  The XML service reported internal error 0x80000001 of type IMA."), messages());
    }

    @Test
    void wireExceptionLogsBundleTextWithArguments() {
        // Host and port are the message arguments, and with no request class the line starts
        // "xml1:".
        new WireException("ConnectionRefused", "host1", Integer.valueOf(8080)).logException("xml1", tools);

        WireException ssl = new WireException("SslErrorGeneralError");
        ssl.setRequestClass("RequestTicket");
        ssl.setRootCauseId("SslHandshakeFailed");
        // The root-cause text, with its own arguments, follows the main error text on the same
        // line.
        ssl.setRootCauseArgs(new Object[]{"relay1", Integer.valueOf(443)});
        ssl.logException("sta1", tools);

        assertEquals(List.of(
                "xml1:  The connection to host1 port 8080 was refused.",
                "sta1 [RequestTicket]:  A secure connection could not be made. The TLS handshake with relay1 port 443 failed."),
                messages());
    }
}
