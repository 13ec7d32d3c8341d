/*
 * Turns an error reported by the XML service into a thrown exception. A static table maps each
 * error id string to an exception class, either WireException or TransactionStatusException, plus
 * the exception id the new exception carries. handleError looks up the id, builds the exception
 * through findMatchingException, attaches the request class and throws it. Ids not in the table,
 * including null, give a WireException with CharlotteErrorOther.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.types.XmlClientException;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;

import java.util.HashMap;

public class ErrorResponsePacket
{
    /**
     * Keyed by error id string, with ExceptionInfo values; it is filled only by the static block
     * and afterwards only read.
     */
    private static final HashMap errorConversionMap = new HashMap(50);

    static
    {
        // HashMap accepts a null key, so a null error id resolves to this entry rather than to a
        // failed lookup.
        addWireExceptionMapping(null, "CharlotteErrorOther");

        addTSExceptionMapping("failed-credentials", "CharlotteErrorBadCredentials");
        addTSExceptionMapping("unspecified", "CharlotteErrorUnspecified");
        addTSExceptionMapping("invalid-logon-hours", "CharlotteErrorInvalidLogonHours");
        addTSExceptionMapping("account-disabled", "CharlotteErrorAccountDisabled");
        addTSExceptionMapping("account-locked-out", "CharlotteErrorAccountLockedOut");
        addTSExceptionMapping("no-alt-address", "CharlotteErrorNoAlternateAddress");
        addTSExceptionMapping("must-change-credentials", "CharlotteErrorCredentialsMustChange");
        addTSExceptionMapping("expired-credentials", "CharlotteErrorCredentialsExpired");
        addTSExceptionMapping("host-unreachable", "CharlotteAppHostUnreachable");
        addTSExceptionMapping("not-trusted", "WorkspaceControlNotTrusted");
        addTSExceptionMapping("not-licensed", "NotLicensed");
        addTSExceptionMapping("disallowed", "Disallowed");
        addTSExceptionMapping("mfserver-overloaded", "CharlotteMFServerOverloaded");
        addTSExceptionMapping("ticketing-disabled", "TicketingDisabled");
        addTSExceptionMapping("retry-required", "RetryRequired");
        addTSExceptionMapping("active-session-limit-reached", "ActiveSessionLimitReached");
        addTSExceptionMapping("unsupported-address-type", "UnsupportedAddressType");
        addTSExceptionMapping("no-available-workstation", "NoAvailableWorkstation");
        addTSExceptionMapping("connection-refused", "ConnectionRefused");
        addTSExceptionMapping("sid-enumeration-denied", "SidEnumerationDenied");
        addTSExceptionMapping("sid-enumeration-failed", "SidEnumerationFailed");
        addTSExceptionMapping("workstation-in-maintenance", "WorkstationInMaintenance");
        addTSExceptionMapping("not-found", "UserNotFound");
        addTSExceptionMapping("unsupported-client-type", "UnsupportedClientType");
        addTSExceptionMapping("not-permitted", "OperationNotPermitted");
        addTSExceptionMapping("not-supported", "OperationNotSupported");
        addTSExceptionMapping("no-machine", "NoMachineFoundForUser");
        // This second put for "not-found" replaces the earlier UserNotFound mapping, so
        // "not-found" now produces ResourceNotFound.
        addTSExceptionMapping("not-found", "ResourceNotFound");

        addTSExceptionMapping("operation-in-progress", "OperationInProgress");
        addTSExceptionMapping("timed-out", "ServerTimedOut");
        addTSExceptionMapping("in-maintenance-mode", "WorkstationInMaintenancePowerOff");
        addTSExceptionMapping("access-denied", "AccessDeniedToUser");

        addWireExceptionMapping("no-server", "CharlotteErrorNoServerAvailable");
        addWireExceptionMapping("version-mismatch", "CharlotteErrorVersionMismatch");
        addWireExceptionMapping("bad-request", "CharlotteErrorBadRequest");
        addWireExceptionMapping("parser-error", "CharlotteErrorParserError");
        addWireExceptionMapping("service-unavailable", "CharlotteErrorServiceUnavailable");
    }

    /**
     * Never returns normally; it always throws one of the two declared exceptions. pInfo must not
     * be null, since its error id is read to build the exception.
     */
    public static void handleError(XmlServiceErrorInfo pInfo) throws TransactionStatusException, WireException
    {
        // The enabled check comes first so the message string is built only when Network tracing
        // is on.
        if (Trace.enabled("Network"))
        {
            Trace.trace(ErrorResponsePacket.class,
            "errorId = " + pInfo.getErrorId(),
            ", requestClass = " + pInfo.getRequestClass());
        }
        XmlClientException e = findMatchingException(pInfo);
        e.setRequestClass(pInfo.getRequestClass());
        if (e instanceof WireException) {
            throw (WireException) e;
        }
        // findMatchingException builds only WireException or TransactionStatusException, so this
        // cast holds for everything that is not a WireException.
        throw (TransactionStatusException) e;
    }

    private static XmlClientException findMatchingException(XmlServiceErrorInfo pInfo)
    {
        XmlClientException exception = null;

        ExceptionInfo info = (ExceptionInfo) errorConversionMap.get(pInfo.getErrorId());
        if (info != null)
        {
            // The test is an exact class match, so any class stored by addTSExceptionMapping takes
            // the else branch.
            if (info.getExceptionClass().equals(WireException.class))
            {
                // A WireException receives only the raw error id, while a
                // TransactionStatusException receives the whole pInfo.
                exception = new WireException(info.getExceptionId(), pInfo.getErrorId());
            }
            else
            {
                exception = new TransactionStatusException(info.getExceptionId(), pInfo);
            }
        }
        else
        {
            // Reached for ids missing from the table; for example "quota-exceeded" gives a
            // WireException with CharlotteErrorOther and that id.
            exception = new WireException("CharlotteErrorOther", pInfo.getErrorId());
        }
        return exception;
    }

    private static void addWireExceptionMapping(String pErrorId, String pExceptionId)
    {
        errorConversionMap.put(pErrorId, new ExceptionInfo(WireException.class, pExceptionId));
    }

    private static void addTSExceptionMapping(String pErrorId, String pExceptionId)
    {
        errorConversionMap.put(pErrorId, new ExceptionInfo(TransactionStatusException.class, pExceptionId));
    }

    /**
     * Pairs the exception class to build with the exception id it is given; instances are never
     * changed after the static block creates them.
     */
    private static class ExceptionInfo
    {
        private Class exceptionClass;
        private String exceptionId;

        public ExceptionInfo(Class pExceptionClass, String pExceptionId)
        {
            this.exceptionClass = pExceptionClass;
            this.exceptionId = pExceptionId;
        }

        public Class getExceptionClass()
        {
            return this.exceptionClass;
        }

        public String getExceptionId()
        {
            return this.exceptionId;
        }
    }
}
