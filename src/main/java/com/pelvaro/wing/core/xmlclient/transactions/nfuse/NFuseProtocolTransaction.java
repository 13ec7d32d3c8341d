package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.SupportsSidEnumeration;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssource.MPSServiceCapabilityType;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.ErrorResponsePacket;
import com.pelvaro.wing.core.xmlclient.transactions.NFuseDtd;
import com.pelvaro.wing.core.xmlclient.transactions.ParsedTransaction;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.CapabilitiesDiscoverer;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import com.pelvaro.wing.types.ErrorResolution;
import com.pelvaro.xml.NFuseProtocol.MPSError;
import com.pelvaro.xml.NFuseProtocol.NFuseProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for NFuse protocol transactions. Connection settings come from an MPSService, and every
 * exchange must go through sendAndReceiveXmlMessage with an AccessToken.
 */
abstract class NFuseProtocolTransaction extends ParsedTransaction {
  
  public static final String NFUSE_PROTOCOL_PATH = "/scripts/wpnbr.dll";
  
  protected MPSService mpsService = null;
  
  public NFuseProtocolTransaction(final IOConfig ioConfig,
                                  final MPSService service) 
      throws WireException {
    super(ioConfig, service.getConnectionConfig().getTransport().toString(), 
        service.getConnectionConfig().getAddress().getHost(),
        service.getConnectionConfig().getAddress().getPort(),
        // This is the server configuration path to the XML service.
        service.getConnectionConfig().getPNPath(),
        service.getConnectionConfig().getIntegratedPNPath(),
        service.getConnectionConfig().getIntegratedAuthentication(),
        // Pass the address from the connection configuration.
        service.getConnectionConfig().getAddress().getHost(), // address
        service.getConnectionConfig().getSSLRelayPort());

        this.mpsService = service;
  }

  /**
   * Constructor that allows us to "manually" specify all the connection parameters for this transaction.
   * This is typically only useful for probing transactions that are not yet connected to a Service instance
   * but want the benefit of a Transaction class to hold this logic.
   * @param ioConfig
   * @param transport
   * @param address
   * @param port
   * @param sslRelayHost
   * @param sslRelayPort
   * @throws WireException
   */
  public NFuseProtocolTransaction(final IOConfig ioConfig,
                                  final String transport,
                                  final String address,
                                  final int port,
                                  final String sslRelayHost,
                                  final int sslRelayPort) throws WireException {
    
    // Uses the fixed NFUSE_PROTOCOL_PATH rather than a configured PN path, and leaves mpsService
    // null. Methods that read the service therefore need the MPSService constructor.
    super(ioConfig, transport, address, port, NFUSE_PROTOCOL_PATH, 
        sslRelayHost, sslRelayPort);
  }
  
  /* This class uses the NFuse protocol marshaller */
  protected XmlMarshall getProtocolMarshaller() {
    // A new marshaller is built on every call.
    return new NFuseProtocolMarshaller(new Integer(NFuseDtd.currentVersionMajor),
                                      new Integer(NFuseDtd.currentVersionMinor));
  }
  
  protected MPSService getMPSService() {
    return mpsService;
  }
  
  /**
   * Does nothing unless integrated authentication is configured. When it is, capabilities are
   * discovered first, and a missing INTEGRATED_AUTHENTICATION capability ends in
   * WireException("CapabilityNotSupported").
   */
  void checkIntegratedAuthCapability(AccessToken accessToken) 
      throws TransactionStatusException, WireException {
    if (this.mpsService.getConnectionConfig().getIntegratedAuthentication()) {
      CapabilitiesDiscoverer.discoverCapabilities(
          this.mpsService, this.ioConfig, accessToken);
      if (!this.mpsService.hasCapability(MPSServiceCapabilityType.INTEGRATED_AUTHENTICATION)) {
        throw new WireException("CapabilityNotSupported", 
            MPSServiceCapabilityType.INTEGRATED_AUTHENTICATION.toString());
      }
    }
  }
  
  /**
   * True only for a token implementing SupportsSidEnumeration when the service lacks
   * SID_ENUMERATION. Other tokens return false without any capability discovery.
   */
  protected boolean queryServiceRequiresSids(AccessToken accessToken) 
      throws TransactionStatusException, WireException {
    //Check if the service supports the <GroupSID> fields.
    boolean bRequireSids = false;
    if (accessToken instanceof SupportsSidEnumeration) {
      CapabilitiesDiscoverer.discoverCapabilities(this.mpsService, this.ioConfig, accessToken);
      if (!this.mpsService.hasCapability(MPSServiceCapabilityType.SID_ENUMERATION)) {
        bRequireSids = true;
      }
    }
    return bRequireSids;
  }
  
  /**
   * Not supported; NFuse protocol transactions must use the overload
   * taking an AccessToken.
   */
  protected XmlMessage[] sendAndReceiveXmlMessage(final XmlMessage message) 
      throws WireException {
    // Throws an unchecked exception, so a call to this overload fails at run time even though only
    // WireException is declared.
    throw new UnsupportedOperationException("NFuse Protocol transactions "
        +"must use sendAndReceiveXmlMessage(XmlMessage, AccessToken)"
        +" in order to support integrated authentication to the XML service.");
  }
  
  /**
   * Handles an error response, attaching the given properties to the error info.
   */
  
  protected void handleResponseError(XmlMessage message, Map properties) throws TransactionStatusException,WireException {
    // The given properties are attached to the error info before it is handed to
    // ErrorResponsePacket.
    XmlServiceErrorInfo errorInfo = createErrorInfoFromResponse(message);
    errorInfo.setProperties(properties);
    ErrorResponsePacket.handleError(errorInfo);
  }

  /**
   * Overridden to add MPSError and RemedyHint info in XMLServiceErrorInfo object.
   */
  
  protected XmlServiceErrorInfo createErrorInfoFromResponse(XmlMessage responseMessage) {
    XmlServiceErrorInfo errorInfo = super.createErrorInfoFromResponse(responseMessage);
    
    // Get internal error info
    Object mpsErrorObject = responseMessage.getObjectField(MPS_ERROR);
    if (mpsErrorObject instanceof MPSError) {
      MPSError mpsError = (MPSError)mpsErrorObject;
      
      errorInfo.setInternalErrorType(mpsError.type);
      errorInfo.setInternalErrorValue(mpsError.MPSError);
    }
    
    // Get suggested resolutions
    Object remedyHintObject = responseMessage.getObjectField(REMEDY_HINT);
    if (remedyHintObject instanceof String[]) {
      String remedies[] = (String[]) remedyHintObject;

      List suggestions = new ArrayList(5);
      
      // Only the exact, case-sensitive hint "restart-desktop" is recognised, and any other hint is
      // dropped. For example, {"restart-desktop", "other"} gives [RESTART_DESKTOP].
      for(int i = 0; i < remedies.length; i++) {
        String remedy = remedies[i];
        
        if (remedy.equals("restart-desktop")) {
          suggestions.add(ErrorResolution.RESTART_DESKTOP);
        }
      }
      
      // Resolutions are set only when at least one hint was recognised; otherwise errorInfo keeps
      // what the superclass gave it.
      if (!suggestions.isEmpty()) {
        ErrorResolution [] array = (ErrorResolution []) suggestions.toArray(new ErrorResolution[suggestions.size()]);
        errorInfo.setSuggestedResolutions(array);
      }
    }
    
    return errorInfo;
  }
  
  // Constants used for getting values out of the XMLResponse object
  private static final String MPS_ERROR = "MPSError";
  private static final String REMEDY_HINT = "RemedyHint";
}
