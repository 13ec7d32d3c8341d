/*
 * Holds the protocol version and the error identifiers shared by machine control transactions; the
 * version pair configures the protocol marshaller, and responses' ErrorId strings are compared
 * against these constants.
 */
package com.pelvaro.wing.core.xmlclient.transactions.machinecontrol;

/**
 * Parameters and constants from the XML Wire DTDs.
 */
public class MachineControlDtd
{
    /**
     * Passed with the minor number to each marshaller built by getProtocolMarshaller, giving
     * protocol version 1.0.
     */
    public static final int currentVersionMajor = 1;
    public static final int currentVersionMinor = 0;

    public final static String ErrorId_no_machine =
        "no-machine";
        
    public final static String ErrorId_not_permitted =
        "not-permitted";
        
    public final static String ErrorId_access_denied =
        "access-denied";
        
    public final static String ErrorId_not_found =
        "not-found";
        
    public final static String ErrorId_not_supported =
        "not-supported";
        
    public final static String ErrorId_operation_in_progress =
        "operation-in-progress";
        
    /**
     * A power-off response with this ErrorId or timed-out gets the user identity and desktop name
     * as error arguments.
     */
    public final static String ErrorId_in_maintenance_mode =
        "in-maintenance-mode";
        
    public final static String ErrorId_timed_out =
        "timed-out";
        
}
