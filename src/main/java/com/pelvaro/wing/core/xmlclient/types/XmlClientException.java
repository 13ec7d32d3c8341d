/*
 * Abstract base exception that holds an error ID, its arguments and an optional request class. The
 * exception message is built from the ID and the arguments. The constructors chain into the
 * three-argument form. Subclasses must implement logException with an info argument, and the
 * two-argument overload passes null for it.
 */
package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

public abstract class XmlClientException extends Exception {
    private String errorId;
    private Object[] errorArgs;
    private String requestClass;

    protected XmlClientException(String errid) {
        // With no arguments the message is just the error ID.
        this(errid, new Object[0]);
    }

    protected XmlClientException(String errid, Object[] iniargs) {
        this(errid, buildMessage(errid, iniargs), iniargs);
    }

    protected XmlClientException(String errid, String message, Object[] errargs) {
        super(message);
        this.errorId = errid;
        // A null array is stored as an empty one, so getErrorArguments never returns null and the
        // subclasses can read its length safely.
        if(errargs == null) {
            this.errorArgs = new Object[0];
        } else {
            // Clones the array, so later changes to the caller's array do not alter the stored
            // arguments.
            this.errorArgs = errargs.clone();
        }
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Object[] getErrorArguments() {
        return this.errorArgs;
    }

    public boolean isEqual(String errid) {
        return this.errorId.equals(errid);
    }

    public String getErrorId() {
        return this.errorId;
    }

    public void setRequestClass(String requestClass) {
        this.requestClass = requestClass;
    }

    public String getRequestClass() {
        return this.requestClass;
    }

    public void logException(Object repr, StaticEnvironmentAdaptor tools) {
        this.logException(repr, null, tools);
    }

    public abstract void logException(Object repr, LocalizableString info, StaticEnvironmentAdaptor tools);

    /**
     * With ID "UnknownHost" and arguments {"srv", 80} this gives "UnknownHost(srv,80)"; with null
     * or empty arguments it gives just "UnknownHost".
     */
    private static String buildMessage(String errid, Object[] iniargs) {
        StringBuffer buf = new StringBuffer();
        buf.append(errid);
        if(iniargs != null && iniargs.length > 0) {
            buf.append("(");

            for(int i = 0; i < iniargs.length; ++i) {
                if(i > 0) {
                    buf.append(",");
                }

                buf.append(iniargs[i]);
            }

            buf.append(")");
        }

        return buf.toString();
    }
}
