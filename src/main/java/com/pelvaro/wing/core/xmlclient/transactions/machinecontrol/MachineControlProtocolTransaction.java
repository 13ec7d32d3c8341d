package com.pelvaro.wing.core.xmlclient.transactions.machinecontrol;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.ParsedTransaction;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import com.pelvaro.xml.MachineControlProtocol.ErrorValue;
import com.pelvaro.xml.MachineControlProtocol.MachineControlProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Base class for Machine Control Protocol transactions.
 */
abstract class MachineControlProtocolTransaction extends ParsedTransaction
{
    private MPSService  mpsService = null;
    
    protected final static String EXTENSION_NAME = "ctxmcp.dll";
    /**
     * Both request paths end in EXTENSION_NAME, so changing it moves both paths.
     */
    protected final static String EXTENSION_PATH = "/scripts/" + EXTENSION_NAME;
    protected final static String INTEGRATED_EXTENSION_PATH = 
        "/scripts/CtxIntegrated/" + EXTENSION_NAME;
        
    private static final String ERROR_VALUE = "ErrorValue";
        
    
    public MachineControlProtocolTransaction(IOConfig ioConfig, MPSService mpsService) 
        throws WireException
    {
        // mpsService is dereferenced here, before the field is set, so a null service throws
        // NullPointerException during construction. Every connection setting, including the SSL
        // relay port, is read from its connection config.
        super(
            ioConfig, 
            mpsService.getConnectionConfig().getTransport().toString(),
            mpsService.getConnectionConfig().getAddress().getHost(), 
            mpsService.getConnectionConfig().getAddress().getPort(), 
            EXTENSION_PATH,
            INTEGRATED_EXTENSION_PATH,
            mpsService.getConnectionConfig().getIntegratedAuthentication(),
            mpsService.getConnectionConfig().getAddress().getHost(), 
            mpsService.getConnectionConfig().getSSLRelayPort());
 
        this.mpsService = mpsService;
    }
    
    protected XmlMarshall getProtocolMarshaller()
    {
        // Each call builds a new marshaller stamped with the DTD version 1.0.
        return new MachineControlProtocolMarshaller(new Integer(MachineControlDtd.currentVersionMajor),
                                                    new Integer(MachineControlDtd.currentVersionMinor));
    }
    
    protected MPSService getMPSService()
    {
        return this.mpsService;
    }
    
    /**
     * Not supported. Integrated authentication requires an access token, so
     * Machine Control Protocol transactions must call
     * sendAndReceiveXmlMessage(XmlMessage, AccessToken) instead.
     */
    protected XmlMessage[] sendAndReceiveXmlMessage(XmlMessage message) 
        throws WireException
    {
        // This throws instead of forwarding, so a subclass that calls the one-argument form fails
        // at run time and never sends a request without its access token.
        throw new UnsupportedOperationException("Machine Control Protocol transactions must use " + 
                                                "sendAndReceiveXmlMessage(XmlMessage, AccessToken) " +
                                                "in order to support integrated authentication to " +
                                                "the XML service.");
    } // sendAndReceiveXmlMessage()
    
    
    /**
     * Overrides ParsedTransaction::createErrorInfoFromResponse().
     * Adds the internal error type and value to the XmlServiceErrorInfo object.
     * @param message the response error to create the XmlServiceErrorInfo
     * object from.
     */
    protected XmlServiceErrorInfo createErrorInfoFromResponse(final XmlMessage message)
    {
        // Do the work that the base class does.
        XmlServiceErrorInfo errorInfo = super.createErrorInfoFromResponse(message);
        
        // Add on the extra information about the internal error type and value.
        Object rawValue = message.getObjectField(ERROR_VALUE);
        
        // The instanceof test also rejects null. An error raised by the XML service itself has no
        // ErrorValue, and then the base class info is returned unchanged.
        if (rawValue instanceof ErrorValue)
        {
            final ErrorValue errorValue = (ErrorValue) rawValue;
            errorInfo.setInternalErrorType(errorValue.type);
            errorInfo.setInternalErrorValue(errorValue.ErrorValue);
        }
        
        return errorInfo;
    } // createErrorInfoFromResponse()    
}
