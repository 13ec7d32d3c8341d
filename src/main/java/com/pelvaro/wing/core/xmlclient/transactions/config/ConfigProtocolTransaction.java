package com.pelvaro.wing.core.xmlclient.transactions.config;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.ParsedTransaction;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.ConfigProtocol.ConfigProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMarshall;

/**
 * Base for config-protocol transactions; subclasses reuse these connection settings and this
 * marshaller, and send with the one-argument sendAndReceiveXmlMessage (no access token).
 */
abstract class ConfigProtocolTransaction extends ParsedTransaction {
  public static final String CONFIG_PROTOCOL_PATH = "/scripts/ctxconfig/ctxconfig.dll";

  /**
   * Always posts to CONFIG_PROTOCOL_PATH; aSSLHost and aSSLRelayPort name the SSL relay.
   */
  public ConfigProtocolTransaction(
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
        CONFIG_PROTOCOL_PATH,
        aSSLHost,
        aSSLRelayPort);
  }

  /**
   * Builds a new marshaller on each call.
   */
  protected XmlMarshall getProtocolMarshaller() {
    return new ConfigProtocolMarshaller(new Integer(1), new Integer(0));
  }

}
