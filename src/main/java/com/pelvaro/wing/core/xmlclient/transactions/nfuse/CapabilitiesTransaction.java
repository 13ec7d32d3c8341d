/*
 * Sends a capabilities request with the given token and collects the capability id strings from
 * the first response message. A ResponseError is passed to handleResponseError, and any other
 * message type raises WireException. getCapabilities returns the collected list, or null when
 * nothing was collected.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.NFuseProtocol.CapabilityId;
import com.pelvaro.xml.NFuseProtocol.RequestCapabilities;
import com.pelvaro.xml.NFuseProtocol.ResponseCapabilities;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.ArrayList;
import java.util.List;

public class CapabilitiesTransaction extends NFuseProtocolTransaction {

    /**
     * Stays null until a ResponseCapabilities with ids arrives, so it is null after an error
     * response or when the ids are missing.
     */
    private List capabilityList = null;
    private AccessToken accessToken = null;

    public CapabilitiesTransaction(final IOConfig ioConfig, final MPSService mpsService, final AccessToken accessToken)
             throws WireException {
        super(ioConfig, mpsService);
        this.accessToken = accessToken;
    }

    @Override
    public void TransactImpl() throws TransactionStatusException, WireException {

        // Sends the capabilities request to MPS & receives ResponseCapabilities
        final RequestCapabilities requestMessage = new RequestCapabilities();

        // send request & receive the list of supported capabilities
        final XmlMessage[] responseMessageArray = sendAndReceiveXmlMessage(requestMessage, accessToken);

        // Only the first message in the response array is examined.
        final XmlMessage responseMessage = responseMessageArray[0];

        if (responseMessage instanceof ResponseCapabilities) {
            final ResponseCapabilities responseCapabilities = (ResponseCapabilities) responseMessage;
            if (responseCapabilities.CapabilityId != null) {
                final int listSize = responseCapabilities.CapabilityId.length;

                // Null ids are skipped, so the list can be shorter than listSize.
                capabilityList = new ArrayList(listSize);
                for (int i = 0; i < listSize; i++) {
                    final CapabilityId capabilityId = responseCapabilities.CapabilityId[i];
                    if (capabilityId != null) {
                        capabilityList.add(capabilityId.CapabilityId);
                    }
                }
            }
        } else if (responseMessage instanceof ResponseError) {
            handleResponseError(responseMessage);
        } else {
            throw new WireException("BadCharlotteSyntax");
        }
    }

    public List getCapabilities() {
        // Returns the list itself rather than a copy.
        return capabilityList;
    }
}
