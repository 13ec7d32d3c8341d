/*
 * An exception for transport-level failures such as socket, HTTP, XML parsing, SSL and SOCKS
 * errors, identified by ID constants. It keeps its own cause field, which initCause and getCause
 * use in place of Throwable's. The printStackTrace overloads append "Root cause: " and the cause's
 * trace. A root-cause ID and arguments can be attached for general SSL or SOCKS errors.
 * logException always logs, using the same argument layout as TransactionStatusException. For
 * those two IDs it fills slot 4 with a message looked up in the SSL bundle under the root-cause
 * ID.
 */
package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WireException extends XmlClientException {
    private static final String RESBUNDLE = "xmlclient_strings";
    /**
     * Bundle in which the root-cause ID is looked up as a key when the slot 4 message is built.
     */
    private static final String RESBUNDLE_SSL = "ssl_strings";
    private static final String MSGPREFIX_WIRE_EXCEPTION = "WireException.";
    /**
     * Key into the SSL bundle, together with the arguments in rootErrorArgs; logException reads
     * both only when isGeneralSSLError is true.
     */
    private String rootErrorId;
    private Object[] rootErrorArgs;
    /**
     * Holds the cause set through initCause; Throwable's own cause field is never set by this
     * class.
     */
    private Throwable rootCause;
    public static final String ErrorId_ServerReadError = "ServerReadError";
    public static final String ErrorId_ServerWriteError = "ServerWriteError";
    public static final String ErrorId_ConnectionRefused = "ConnectionRefused";
    public static final String ErrorId_UnknownHost = "UnknownHost";
    public static final String ErrorId_BadHTTPSyntax = "BadHTTPSyntax";
    public static final String ErrorId_BadCharlotteSyntax = "BadCharlotteSyntax";
    public static final String ErrorId_PrematurePacketEnd = "PrematurePacketEnd";
    public static final String ErrorId_HttpErrorPacket = "HttpErrorPacket";
    public static final String ErrorId_CharlotteErrorNoServerAvailable = "CharlotteErrorNoServerAvailable";
    public static final String ErrorId_CharlotteErrorOther = "CharlotteErrorOther";
    public static final String ErrorId_CharlotteErrorVersionMismatch = "CharlotteErrorVersionMismatch";
    public static final String ErrorId_CharlotteErrorBadRequest = "CharlotteErrorBadRequest";
    public static final String ErrorId_CharlotteErrorParserError = "CharlotteErrorParserError";
    public static final String ErrorId_CharlotteErrorServiceUnavailable = "CharlotteErrorServiceUnavailable";
    public static final String ErrorId_HttpErrorPacket404 = "HttpErrorPacket404";
    public static final String ErrorId_HttpErrorPacket405 = "HttpErrorPacket405";
    public static final String ErrorId_HttpErrorPacket406 = "HttpErrorPacket406";
    public static final String ErrorId_HttpErrorPacket411 = "HttpErrorPacket411";
    public static final String ErrorId_HttpErrorPacket409 = "HttpErrorPacket409";
    public static final String ErrorId_HttpErrorPacket413 = "HttpErrorPacket413";
    public static final String ErrorId_HttpErrorPacket503 = "HttpErrorPacket503";
    public static final String ErrorId_XmlParserErrorBadXml = "XmlParserErrorBadXml";
    public static final String ErrorId_XmlParserErrorGeneric = "XmlParserErrorGeneric";
    public static final String ErrorId_XmlParserErrorNoDtd = "XmlParserErrorNoDtd";
    public static final String ErrorId_ServerReadErrorSsl = "ServerReadErrorSsl";
    public static final String ErrorId_ConnectionFailedSsl = "ConnectionFailedSsl";
    public static final String ErrorId_NFuseServerLowerVersion = "NFuseServerLowerVersion";
    public static final String ErrorId_UnknownRelayServer = "UnknownRelayServer";
    public static final String ErrorId_SslErrorGeneralError = "SslErrorGeneralError";
    public static final String ErrorId_SocksErrorGeneralError = "SocksErrorGeneralError";
    public static final String ErrorId_CapabilityNotSupported = "CapabilityNotSupported";

    public WireException(String errid) {
        super(errid);
    }

    /**
     * A single argument is wrapped in a one-element array, so a null errarg still counts as one
     * argument and the message becomes "errid(null)".
     */
    public WireException(String errid, Object errarg) {
        super(errid, new Object[]{errarg});
    }

    public WireException(String errid, Object errarg1, Object errarg2) {
        super(errid, new Object[]{errarg1, errarg2});
    }

    public String getRootCauseId() {
        return this.rootErrorId;
    }

    public void setRootCauseId(String rootErrorId) {
        this.rootErrorId = rootErrorId;
    }

    public Object[] getRootCauseArgs() {
        return this.rootErrorArgs;
    }

    public void setRootCauseArgs(Object[] rootErrorArgs) {
        this.rootErrorArgs = rootErrorArgs;
    }

    /**
     * Does not call the Throwable version, so it can be called any number of times and simply
     * overwrites the stored cause.
     */
    public Throwable initCause(Throwable cause) {
        this.rootCause = cause;
        return this;
    }

    public Throwable getCause() {
        return this.rootCause;
    }

    /**
     * The exception's own trace is printed first, then the stored cause's trace after a "Root
     * cause: " label when one is set.
     */
    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        if(this.rootCause != null) {
            out.print("Root cause: ");
            this.rootCause.printStackTrace(out);
        }

    }

    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if(this.rootCause != null) {
            out.print("Root cause: ");
            this.rootCause.printStackTrace(out);
        }

    }

    /**
     * Routes to the PrintStream overload so the root cause is included when printing to standard
     * error.
     */
    public void printStackTrace() {
        this.printStackTrace(System.err);
    }

    /**
     * True for both the SSL and the SOCKS general-error IDs; only these two make logException add
     * the root-cause message.
     */
    public boolean isGeneralSSLError() {
        return this.getErrorId().equals(ErrorId_SslErrorGeneralError) || this.getErrorId().equals(ErrorId_SocksErrorGeneralError);
    }

    /**
     * There is no loggable filter here, so every call writes an ERROR entry.
     */
    public void logException(Object repr, LocalizableString info, StaticEnvironmentAdaptor tools) {
        Object[] childargs = this.getErrorArguments();
        Object[] args = new Object[5 + childargs.length];
        args[0] = repr == null ? "" : repr.toString() + (this.getRequestClass() == null ? "" : " [" + this.getRequestClass() + "]");
        args[1] = info == null ? new LocalizableString("") : info;
        // Slots 2 and 3 are always empty because this exception has no internal error type or
        // value; they keep the shared argument positions.
        args[2] = "";
        args[3] = "";
        args[4] = "";
        if(this.isGeneralSSLError()) {
            // Builds the detail message from the SSL bundle under the root-cause ID and arguments,
            // which are expected to have been set through the setters.
            args[4] = new LocalizableString(tools.getResourceBundleFactory(RESBUNDLE_SSL), this.getRootCauseId(), this.getRootCauseArgs());
        }

        for(int i = 0; i < childargs.length; ++i) {
            args[5 + i] = childargs[i];
        }

        // The key is the prefix plus the ID, for example "WireException.UnknownHost", looked up in
        // the xmlclient bundle.
        String messageKey = MSGPREFIX_WIRE_EXCEPTION + this.getErrorId();
        LocalizableString msg = new LocalizableString(tools.getResourceBundleFactory(RESBUNDLE), messageKey, args);
        tools.getDiagnosticLogger().log(MessageType.ERROR, msg);
    }
}
