/*
 * Adds a settable AccessConditions field on top of the NFuse transaction base, and subclasses read
 * it while building their requests. It stays null until setAccessConditions is called.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.AccessConditionTransaction;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.types.AccessConditions;

abstract public class NFuseAccessConditionTransaction 
    extends NFuseProtocolTransaction
    implements AccessConditionTransaction {

  protected AccessConditions accessConditions;
  
  public NFuseAccessConditionTransaction(final IOConfig ioConfig,
                                         final MPSService mpsService) throws WireException {
    super(ioConfig, mpsService);
  }

  /**
   * Must be called before the transaction runs, or the conditions never reach the request.
   */
  public void setAccessConditions(final AccessConditions accessConditions) {
    this.accessConditions = accessConditions;
  }
}
