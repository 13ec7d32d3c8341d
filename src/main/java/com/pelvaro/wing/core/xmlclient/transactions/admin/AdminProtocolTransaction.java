/*
 * Supplies the shared connection setup and XML marshaller for admin-protocol transactions by
 * forwarding transport, host, port, path and SSL details to ParsedTransaction. The two
 * constructors differ in where the request path and the SSL host come from.
 */
package com.pelvaro.wing.core.xmlclient.transactions.admin;

import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.ParsedTransaction;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.AdminProtocol.AdminProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMarshall;

abstract class AdminProtocolTransaction extends ParsedTransaction {
  /**
   * Request path used only by the constructor that takes an explicit host and port.
   */
  public static final String ADMIN_PROTOCOL_PATH = "/scripts/ctxadmin/ctxadmin.dll";

  /**
   * Takes the path and SSL relay port from the connection config, and reuses the connection host
   * as the SSL host.
   */
  public AdminProtocolTransaction(
      IOConfig aConfig,
      MPSConnectionConfig aMPSConnectionConfig)
      throws WireException {
    super(
        aConfig,
        aMPSConnectionConfig.getTransport().toString(),
        aMPSConnectionConfig.getAddress().getHost(),
        aMPSConnectionConfig.getAddress().getPort(),
        aMPSConnectionConfig.getAdminPath(),
        aMPSConnectionConfig.getAddress().getHost(),
        aMPSConnectionConfig.getSSLRelayPort());
  }

  public AdminProtocolTransaction(
      IOConfig aConfig,
      String aTransport,
      String aHost,
      int aPort,
      String aSSLHost,
      int aSSLRelayPort)
      throws WireException {
    super(
        aConfig,
        aTransport,
        aHost,
        aPort,
        ADMIN_PROTOCOL_PATH,
        aSSLHost,
        aSSLRelayPort);
  }

  /**
   * Creates a new marshaller on each call, passing the two numeric arguments as given.
   */
  protected XmlMarshall getProtocolMarshaller() {
    return new AdminProtocolMarshaller(new Integer(5), new Integer(1));
  }

}
