/*
 * An exception for transaction-level failures that carries an error ID and its arguments, plus an
 * optional internal error type and value, a property map and suggested resolutions. It is built
 * either from an ID with plain arguments, or from an XmlServiceErrorInfo that supplies all of
 * these and the request class at once. logException writes an ERROR diagnostic only for IDs in the
 * static loggableErrors set. It picks the IMAError message key when both internal fields are
 * present, and otherwise a key made from the prefix and the ID. Message arguments keep a fixed
 * layout: slot 0 holds the representation, slot 1 the info, slots 2 and 3 the internal type and
 * value, slot 4 is empty, and the error arguments start at slot 5.
 */
package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.ResolvableException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import com.pelvaro.wing.types.ErrorResolution;
import com.pelvaro.wing.util.CtxArrays;
import com.pelvaro.wing.util.LocalizableString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TransactionStatusException extends XmlClientException implements ResolvableException {
    /**
     * Name of the resource bundle from which logException resolves its message keys.
     */
    private static final String RESBUNDLE = "xmlclient_strings";
    private static final String MSGPREFIX_TRANS_STATUS_EXCEPTION = "TransactionStatusException.";
    private static final String MSGKEY_IMAERROR = "TransactionStatusException.IMAError";
    private String internalError;
    private String internalErrorType;
    private ErrorResolution[] suggestedResolutions;
    /**
     * Starts as an empty map, but the XmlServiceErrorInfo constructor replaces it with the map
     * object returned by getProperties, so addProperty and addProperties then write into that
     * object.
     */
    private Map properties = new HashMap(5);
    public static final String RETRY_DELAY_HINT = "RetryDelayHint";
    public static final String RETRY_REASON = "RetryReason";
    public static final String RETRY_KEY = "RetryKey";
    public static final String ErrorId_ChangePasswordOldInvalid = "ChangePasswordOldInvalid";
    public static final String ErrorId_ChangePasswordNewInvalid = "ChangePasswordNewInvalid";
    public static final String ErrorId_ChangePasswordFailed = "ChangePasswordFailed";
    public static final String ErrorId_ChangePasswordConsistencyCheck = "ChangePasswordConsistencyCheck";
    public static final String ErrorId_CharlotteErrorBadCredentials = "CharlotteErrorBadCredentials";
    public static final String ErrorId_CharlotteErrorUnspecified = "CharlotteErrorUnspecified";
    public static final String ErrorId_CharlotteErrorInvalidLogonHours = "CharlotteErrorInvalidLogonHours";
    public static final String ErrorId_CharlotteErrorAccountDisabled = "CharlotteErrorAccountDisabled";
    public static final String ErrorId_CharlotteErrorAccountLockedOut = "CharlotteErrorAccountLockedOut";
    public static final String ErrorId_CharlotteErrorNoAlternateAddress = "CharlotteErrorNoAlternateAddress";
    public static final String ErrorId_CharlotteErrorCredentialsMustChange = "CharlotteErrorCredentialsMustChange";
    public static final String ErrorId_CharlotteErrorCredentialsExpired = "CharlotteErrorCredentialsExpired";
    public static final String ErrorId_CharlotteAppHostUnreachable = "CharlotteAppHostUnreachable";
    public static final String ErrorId_WorkspaceControlNotTrusted = "WorkspaceControlNotTrusted";
    public static final String ErrorId_NotLicensed = "NotLicensed";
    public static final String ErrorId_CharlotteMFServerOverloaded = "CharlotteMFServerOverloaded";
    public static final String ErrorId_TicketingDisabled = "TicketingDisabled";
    public static final String ErrorId_Disallowed = "Disallowed";
    public static final String ErrorId_NotRegistered = "NotRegistered";
    public static final String ErrorId_IMAError = "IMAError";
    public static final String ErrorId_RetryRequired = "RetryRequired";
    public static final String ErrorId_ActiveSessionLimitReached = "ActiveSessionLimitReached";
    public static final String ErrorId_UnsupportedAddressType = "UnsupportedAddressType";
    public static final String ErrorId_NoAvailableWorkstation = "NoAvailableWorkstation";
    public static final String ErrorId_ConnectionRefused = "ConnectionRefused";
    public static final String ErrorId_SidEnumerationDenied = "SidEnumerationDenied";
    public static final String ErrorId_SidEnumerationFailed = "SidEnumerationFailed";
    public static final String ErrorId_WorkstationInMaintenance = "WorkstationInMaintenance";
    public static final String ErrorId_NotPermitted = "OperationNotPermitted";
    public static final String ErrorId_NotSupported = "OperationNotSupported";
    public static final String ErrorId_NoMachine = "NoMachineFoundForUser";
    public static final String ErrorId_NotFound = "ResourceNotFound";
    public static final String ErrorId_OperationInProgress = "OperationInProgress";
    public static final String ErrorId_TimedOut = "ServerTimedOut";
    public static final String ErrorId_AccessDenied = "AccessDeniedToUser";
    public static final String ErrorId_WorkstationInMaintenancePowerOff = "WorkstationInMaintenancePowerOff";
    public static final String ErrorId_UserNotFound = "UserNotFound";
    public static final String ErrorId_UnsupportedClientType = "UnsupportedClientType";
    /**
     * IDs whose exceptions logException actually writes out; it is filled in the static block. IDs
     * left out, such as ChangePasswordOldInvalid, CharlotteErrorBadCredentials, RetryRequired or
     * AccessDeniedToUser, produce no log entry at all.
     */
    private static final HashSet loggableErrors;

    public TransactionStatusException(String errid) {
        super(errid);
    }

    /**
     * The String array is passed on as the Object array of arguments, so the exception message
     * reads like "errid(a,b)".
     */
    public TransactionStatusException(String errid, String[] iniargs) {
        super(errid, iniargs);
    }

    /**
     * applicationLevel becomes the error ID, and the arguments, internal error fields, properties,
     * resolutions and request class are all taken from errinfo.
     */
    public TransactionStatusException(String applicationLevel, XmlServiceErrorInfo errinfo) {
        super(applicationLevel, errinfo.getArguments());
        this.internalErrorType = errinfo.getInternalErrorType();
        this.internalError = errinfo.getInternalErrorValue();
        this.properties = errinfo.getProperties();
        this.suggestedResolutions = errinfo.getSuggestedResolutions();
        this.setRequestClass(errinfo.getRequestClass());
    }

    public String getInternalError() {
        return this.internalError;
    }

    public String getInternalErrorType() {
        return this.internalErrorType;
    }

    public Object getProperty(Object key) {
        return this.properties.get(key);
    }

    public void addProperty(Object key, Object value) {
        this.properties.put(key, value);
    }

    public void addProperties(Map props) {
        this.properties.putAll(props);
    }

    /**
     * Replaces the whole array rather than adding to it, so earlier resolutions are lost.
     */
    public void setErrorResolutions(ErrorResolution[] resolutions) {
        this.suggestedResolutions = resolutions;
    }

    /**
     * Checks the exact ID string against the set, so ErrorId_NotSupported matches only as
     * "OperationNotSupported".
     */
    public boolean isLoggable() {
        return loggableErrors.contains(this.getErrorId());
    }

    public void logException(Object repr, LocalizableString info, StaticEnvironmentAdaptor tools) {
        // Non-loggable IDs return without touching tools, so tools is read only for IDs in the
        // set.
        if (this.isLoggable()) {
            Object[] childargs = this.getErrorArguments();
            Object[] args = new Object[5 + childargs.length];
            // With a null repr the slot is empty and the request class is dropped too. Otherwise
            // the request class is appended in brackets, so repr "req" with class "Launch" gives
            // "req [Launch]".
            args[0] = repr == null ? "" : repr.toString() + (this.getRequestClass() == null ? "" : " [" + this.getRequestClass() + "]");
            // A null info is replaced by an empty LocalizableString, so slot 1 never holds null.
            args[1] = info == null ? new LocalizableString("") : info;
            args[2] = this.getInternalErrorType() == null ? "" : this.getInternalErrorType();
            args[3] = this.getInternalError() == null ? "" : this.getInternalError();
            // Slot 4 stays empty here but keeps the layout in line with WireException, which puts
            // an SSL root-cause message there.
            args[4] = "";

            // The error arguments go from slot 5 onward, so the resource text refers to them after
            // the five fixed slots.
            for (int i = 0; i < childargs.length; ++i) {
                args[5 + i] = childargs[i];
            }

            // When both the internal type and value are set, the IMAError key is used whatever the
            // error ID is. For example, ID NotLicensed with both set logs under
            // "TransactionStatusException.IMAError"; with either one null it logs under
            // "TransactionStatusException.NotLicensed".
            String messageKey = this.getInternalErrorType() != null && this.getInternalError() != null ? MSGKEY_IMAERROR : MSGPREFIX_TRANS_STATUS_EXCEPTION + this.getErrorId();
            LocalizableString msg = new LocalizableString(tools.getResourceBundleFactory(RESBUNDLE), messageKey, args);
            tools.getDiagnosticLogger().log(MessageType.ERROR, msg);
        }

    }

    public ErrorResolution[] getSuggestedResolutions() {
        return this.suggestedResolutions;
    }

    public boolean hasSuggestedResolution(ErrorResolution resolution) {
        return CtxArrays.contains(this.suggestedResolutions, resolution);
    }

    /**
     * Returns the static set itself, so anything a caller adds or removes changes logging for
     * every instance.
     */
    public static HashSet getLoggableErrors() {
        return loggableErrors;
    }

    static {
        // Fills the set with 21 IDs; entries are matched against getErrorId by string equality.
        loggableErrors = new HashSet(Arrays.asList(new String[]{ErrorId_ChangePasswordConsistencyCheck, ErrorId_CharlotteErrorUnspecified, ErrorId_CharlotteErrorNoAlternateAddress, ErrorId_CharlotteAppHostUnreachable, ErrorId_WorkspaceControlNotTrusted, ErrorId_NotLicensed, ErrorId_CharlotteMFServerOverloaded, ErrorId_TicketingDisabled, ErrorId_Disallowed, ErrorId_NotRegistered, ErrorId_IMAError, ErrorId_UnsupportedAddressType, ErrorId_NoAvailableWorkstation, ErrorId_ConnectionRefused, ErrorId_SidEnumerationDenied, ErrorId_SidEnumerationFailed, ErrorId_WorkstationInMaintenance, ErrorId_NotSupported, ErrorId_TimedOut, ErrorId_WorkstationInMaintenancePowerOff, ErrorId_UserNotFound}));
    }
}
