package com.pelvaro.wing.core.xmlclient.types;

/**
 * Unchecked error for a misuse of the client itself, such as a required request value left unset
 * or a missing marshaller. It is raised before anything is sent. The message is the error id.
 */
public class InternalException extends RuntimeException {
    private String errorId;

    public InternalException(String errid) {
        super(errid);
        this.errorId = errid;
    }

    /**
     * Returns the error id, e.g. "InternalError", "NoTicketTag" or "CredentialsNeeded".
     */
    public String getErrorId() {
        return this.errorId;
    }
}
