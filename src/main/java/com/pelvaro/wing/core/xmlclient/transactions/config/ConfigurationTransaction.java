/*
 * Fetches configuration chunks for a component instance and version from the server, optionally
 * limited to a set of chunk ids. Callers set the instance id and version and may set the chunk id
 * set, then run TransactImpl. Afterwards they read a map from chunk id to chunk content and a set
 * of ids the server reported as unavailable. Only the first reply message is used. Error ids go to
 * handleResponseError, and a not-registered reply raises TransactionStatusException.
 */
package com.pelvaro.wing.core.xmlclient.transactions.config;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.ConfigProtocol.ChunkUnavailable;
import com.pelvaro.xml.ConfigProtocol.ConfigurationChunk;
import com.pelvaro.xml.ConfigProtocol.RequestConfiguration;
import com.pelvaro.xml.ConfigProtocol.ResponseConfiguration;
import com.pelvaro.xml.ConfigProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ConfigurationTransaction extends ConfigProtocolTransaction {
  private String componentInstanceId = null;

  private String componentVersion = null;

  private Set configurationChunkIds = null; // <String>

  private Map configurations = null; // map<String>String

  private Set unavailableChunks = null; // <String>

  public ConfigurationTransaction(IOConfig aConfig, String aTransport, String aHost, int aPort,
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
   * A null set leaves the request without chunk ids; the set is kept by reference and read only
   * when TransactImpl runs.
   */
  public void setConfigurationChunkIds(Set configurationChunkIds) {
    this.configurationChunkIds = configurationChunkIds;
  }

  /**
   * @return map<String>String
   */
  public Map getConfigurations() {
    // Null until a reply carries a chunk array; the keys are chunk ids and the values are chunk
    // contents.
    return (configurations);
  }

  /**
   * @return <String>
   */
  public Set getUnavailableChunks() {
    return (unavailableChunks);
  }

  public void TransactImpl() throws TransactionStatusException, WireException {
    RequestConfiguration req = new RequestConfiguration();

    if (componentInstanceId == null) {
      throw new IllegalArgumentException("componentInstanceId not set");
    }
    if (componentVersion == null) {
      throw new IllegalArgumentException("componentVersion not set");
    }
    req.ComponentInstanceId = componentInstanceId;
    req.ComponentVersion = componentVersion;
    // Copies the set into an array in the set's iteration order and rejects a null id before
    // anything is sent; a two-element set gives a two-element array.
    if (configurationChunkIds != null) {
      int length = configurationChunkIds.size();
      String[] ccids = new String[length];
      Iterator it = configurationChunkIds.iterator();
      for (int i = 0; i < length; i++) {
        ccids[i] = (String) it.next();
        if (ccids[i] == null) {
          throw new IllegalArgumentException("ids not allowed to be null");
        }
      }
      req.ConfigurationChunkId = ccids;
    }

    XmlMessage xm = sendAndReceiveXmlMessage(req)[0];
    if (xm instanceof ResponseConfiguration) {
      ResponseConfiguration res = (ResponseConfiguration) xm;
      if (res.ErrorId != null) {
        handleResponseError(xm);
      } else {
        if (res.NotRegistered != null) {
          throw new TransactionStatusException("NotRegistered");
        } else {
          // If a chunk id repeats in the reply, only the last chunk's content is kept, because put
          // overwrites the earlier entry.
          ConfigurationChunk[] chunks = res.ConfigurationChunk;
          if (chunks != null) {
            configurations = new HashMap();
            for (int i = 0; i < chunks.length; i++) {
              configurations.put(chunks[i].id, chunks[i].ConfigurationChunk);
            }
          }
          // Each result field is assigned only when the reply carries the matching array, so an
          // absent array leaves that field as it was.
          ChunkUnavailable[] unavailIds = res.ChunkUnavailable;
          if (unavailIds != null) {
            unavailableChunks = new HashSet();
            for (int i = 0; i < unavailIds.length; i++) {
              unavailableChunks.add(unavailIds[i].id);
            }
          }
        }
      }

    } else if (xm instanceof ResponseError) {
      handleResponseError(xm);
    } else {
      // Any reply other than the two expected types is treated as a protocol error.
      throw new WireException("BadCharlotteSyntax");
    }
  }

}
