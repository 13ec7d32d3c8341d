/*
 * Registers a component instance and version with the server, optionally with key/value
 * registration details. The details map is turned into ComponentRegInfo entries before sending,
 * and a null key or value stops the call early. Nothing is stored from a successful reply. Only an
 * error id, a ResponseError or an unexpected message type changes the outcome.
 */
package com.pelvaro.wing.core.xmlclient.transactions.config;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.ConfigProtocol.ComponentRegInfo;
import com.pelvaro.xml.ConfigProtocol.RequestRegistration;
import com.pelvaro.xml.ConfigProtocol.ResponseError;
import com.pelvaro.xml.ConfigProtocol.ResponseRegistration;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Iterator;
import java.util.Map;

public class RegistrationTransaction extends ConfigProtocolTransaction {
  private String componentInstanceId = null;

  private String componentVersion = null;

  private Map componentRegInfo = null; // map<String>String

  public RegistrationTransaction(IOConfig aConfig, String aTransport, String aHost, int aPort,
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
   * The map is kept by reference, and its contents are read when TransactImpl builds the request.
   */
  public void setComponentRegInfo(Map componentRegInfo) {
    this.componentRegInfo = componentRegInfo;
  }

  public void TransactImpl() throws TransactionStatusException, WireException {
    RequestRegistration req = new RequestRegistration();

    if (componentInstanceId == null) {
      throw new IllegalArgumentException("componentInstanceId not set");
    }
    if (componentVersion == null) {
      throw new IllegalArgumentException("componentVersion not set");
    }

    req.ComponentInstanceId = componentInstanceId;
    req.ComponentVersion = componentVersion;

    // Each map entry becomes one ComponentRegInfo holding its key and value, so a map {site=A,
    // role=B} yields a two-element array in the key set's iteration order.
    if (componentRegInfo != null) {
      int length = componentRegInfo.size();
      ComponentRegInfo[] infos = new ComponentRegInfo[length];
      Iterator it = componentRegInfo.keySet().iterator();
      for (int i = 0; i < length; i++) {
        infos[i] = new ComponentRegInfo();
        String key = (String) it.next();
        // A null key, or a null value below, throws IllegalArgumentException, so no partial
        // request is ever sent.
        if (key == null) {
          throw new IllegalArgumentException("keys cannot be null");
        }
        infos[i].key = key;
        String val = (String) componentRegInfo.get(key);
        if (val == null) {
          throw new IllegalArgumentException("values cannot be null");
        }
        infos[i].ComponentRegInfo = val;
      }
      req.ComponentRegInfo = infos;
    }

    // Only the first reply message is inspected.
    XmlMessage xm = sendAndReceiveXmlMessage(req)[0];
    if (xm instanceof ResponseRegistration) {
      ResponseRegistration res = (ResponseRegistration) xm;
      // A ResponseRegistration without an error id counts as success, and nothing else is read
      // from it.
      if (res.ErrorId != null) {
        handleResponseError(xm);
      }
    } else if (xm instanceof ResponseError) {
      handleResponseError(xm);
    } else {
      throw new WireException("BadCharlotteSyntax");
    }
  }

}
