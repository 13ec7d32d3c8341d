/*
 * Asks the server which configuration chunk ids apply to a component instance and version, and
 * stores them for getChunkIds. Both setters must be called before TransactImpl. Only the first
 * reply message is examined. An error id, a not-registered flag or an unexpected message type ends
 * the call without storing any ids.
 */
package com.pelvaro.wing.core.xmlclient.transactions.config;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.ConfigProtocol.RequestChunkIds;
import com.pelvaro.xml.ConfigProtocol.ResponseChunkIds;
import com.pelvaro.xml.ConfigProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

public class ChunkIdsTransaction extends ConfigProtocolTransaction {
  private String componentInstanceId = null;

  private String componentVersion = null;

  private String[] chunkIds = null;

  public ChunkIdsTransaction(IOConfig aConfig, String aTransport, String aHost, int aPort,
      String aSSLHost, int aSSLRelayPort) throws WireException {
    super(aConfig, aTransport, aHost, aPort, aSSLHost, aSSLRelayPort);
  }

  public void setComponentInstanceId(String componentInstanceId) {
    this.componentInstanceId = componentInstanceId;
  }

  public void setComponentVersion(String componentVersion) {
    this.componentVersion = componentVersion;
  }

  /**
   * Returns null until a successful TransactImpl, or when the reply listed no ids; the array
   * returned is the reply's own array, not a copy.
   */
  public String[] getChunkIds() {
    return (chunkIds);
  }

  public void TransactImpl() throws TransactionStatusException, WireException {
    RequestChunkIds req = new RequestChunkIds();

    // A setter that was never called is caught here, before any network traffic.
    if (componentInstanceId == null) {
      throw new IllegalArgumentException("componentInstanceId not set");
    }
    if (componentVersion == null) {
      throw new IllegalArgumentException("componentVersion not set");
    }
    req.ComponentInstanceId = componentInstanceId;
    req.ComponentVersion = componentVersion;

    XmlMessage xm = sendAndReceiveXmlMessage(req)[0];
    if (xm instanceof ResponseChunkIds) {
      ResponseChunkIds res = (ResponseChunkIds) xm;
      if (res.ErrorId != null) {
        handleResponseError(xm);
      } else {
        // NotRegistered is checked only when there is no error id, so an error id takes
        // precedence.
        if (res.NotRegistered != null) {
          throw new TransactionStatusException("NotRegistered");
        } else {
          chunkIds = res.ConfigurationChunkId;
        }
      }

    } else if (xm instanceof ResponseError) {
      handleResponseError(xm);
    } else {
      throw new WireException("BadCharlotteSyntax");
    }
  }

}
