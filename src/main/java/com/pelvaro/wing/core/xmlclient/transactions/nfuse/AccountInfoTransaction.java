package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.types.AccountInfoType;
import com.pelvaro.wing.types.AccountInformation;
import com.pelvaro.wing.types.FullAccountInfo;
import com.pelvaro.xml.NFuseProtocol.AccountInfo;
import com.pelvaro.xml.NFuseProtocol.ID;
import com.pelvaro.xml.NFuseProtocol.RequestAccountInfo;
import com.pelvaro.xml.NFuseProtocol.ResponseAccountInfo;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Use the Nfuse AccountInfo transaction to convert account names to sids/names/upns.
 */
public class AccountInfoTransaction extends NFuseProtocolTransaction {

    // Representation of the collection of AccountInformation for the different account
    // types we need to retrieve from the XML space.
    private Collection accountInfos = null;
    
    /**
     * Replaced as a whole by each successful TransactImpl and empty until then. Names whose lookup
     * failed map to null.
     */
    private Map accountInfoMap = new HashMap();
    
    private AccessToken accessToken = null;
    
    /**
     * Each entry is an Object[5]: error type, error value, account name, account type string, and
     * a trailing null.
     */
    private List lookupFailures = new LinkedList();
    
    /**
     * Initialize using an access token and a collection of AccountInformation.
     */
    public AccountInfoTransaction(final IOConfig ioConfig, final MPSService mpsService, final AccessToken accessToken, 
                                  final Collection accountInfos) 
        throws WireException {
        
        super(ioConfig, mpsService);
        
        // Only the collection is required. The access token is not checked and is passed as it is
        // to sendAndReceiveXmlMessage.
        if (accountInfos != null) {
            this.accessToken = accessToken;
            this.accountInfos = accountInfos;
        } else {
            throw new IllegalArgumentException("account information collection cannot be null!");
        }
    }
    
    /**
     * Return the Map containing the FullAccountInfo(s) for the different name-type tuples.
     */
    public Map getFullAccountInfoMap() {
        // Returns the field itself, so a later TransactImpl gives later callers a different map.
        return this.accountInfoMap;
    }
    
    /**
     * Verifies that the response is valid to process.  If the response has an error, an exception
     * will be thrown.
     * @param responseAccountInfo The ResponseAccountInfo to analyze.
     * @throws TransactionStatusException If an error was indicated in the response message.
     * @throws WireException If some other problem occurred during processing of the response.
     */
    private void verifyResponseCorrect(final ResponseAccountInfo responseAccountInfo)
        throws WireException, TransactionStatusException {
        // Verify the response is correct.
        if (responseAccountInfo.ErrorId != null || responseAccountInfo.AccountInfo == null) {
            // A response that has no AccountInfo array goes to the same error handling as a
            // response that carries an ErrorId.
            handleResponseError(responseAccountInfo);
        }
    }

    /**
     * Last leg of the transaction.  This sends and waits on the network for the transaction
     * to complete.
     * @throws TransactionStatusException Indicates an error from the XML space.
     * @throws WireException Indicates an XML syntax error.
     */
    public void TransactImpl()
        throws TransactionStatusException, WireException {
        // First clear the lookup failures list in case this is a second trip for the same
        // transaction object.
        lookupFailures.clear();
        
        // First extract the multiple ID types, along with the IDs themselves and
        // insert those into the request message.
        final RequestAccountInfo requestAccountInfo = new RequestAccountInfo();
        
        // One ID is built for each AccountInformation, in iteration order. The response is paired
        // back by position, so the collection must iterate in the same order here and in
        // fetchAccountInfosFromResponse.
        requestAccountInfo.ID = new ID[accountInfos.size()];
        int idIndex = 0;
        
        // idIndex advances in the loop update, in step with the iterator.
        for (Iterator nameType = this.accountInfos.iterator(); nameType.hasNext(); ++idIndex) {
            final ID id = new ID();
            // Every element must be an AccountInformation. Any other type throws
            // ClassCastException.
            final AccountInformation accountInformation = (AccountInformation) nameType.next();
            id.type = accountInformation.getType().toString();
            id.ID = accountInformation.getName();
            requestAccountInfo.ID[idIndex] = id;
        }
        
        // Send the request off into the XML space.
        XmlMessage responseMessage = sendAndReceiveXmlMessage(requestAccountInfo, this.accessToken)[0];
        
        // Verify the response is valid.
        if (responseMessage instanceof ResponseAccountInfo) {
            final ResponseAccountInfo responseAccountInfo = (ResponseAccountInfo) responseMessage;
            // Only after this check does fetchAccountInfosFromResponse read the AccountInfo array.
            verifyResponseCorrect(responseAccountInfo);
        
            // Now that we know the response is acceptable, retrieve the information from it.
            this.accountInfoMap = fetchAccountInfosFromResponse(this.accountInfos, responseAccountInfo);
        } else if (responseMessage instanceof ResponseError) {
            handleResponseError(responseMessage);
        } else {
            throw new WireException("BadCharlotteSyntax");
        }
    }
    
    public List getLookupFailures() {
        return lookupFailures;
    }
    
    /**
     * Stores an error that occurred during the lookup of a particular Name-AccountInfoType
     * pairing.
     * @param accountInfo The binary AccountInfo object as represented on the wire.
     * @param accountInformation The Name-Type that was used to initiate lookup.
     */
    private void storeLookupError(final AccountInfo accountInfo, final AccountInformation accountInformation) {
        // A failure flagged only by ErrorId has no MPSError, so its type and value are recorded as
        // empty strings.
        final String mpsErrorType = accountInfo.MPSError == null ? "" : accountInfo.MPSError.type;
        final String mpsErrorValue = accountInfo.MPSError == null ? "" : accountInfo.MPSError.MPSError;
        
        final Object [] lookupTuple = new Object [] { mpsErrorType, mpsErrorValue,
                                                      accountInformation.getName(),
                                                      accountInformation.getType().toString(),
                                                      null };
        this.lookupFailures.add(lookupTuple);
     }
    
    /**
     * This extracts whatever account infos were successfully resolved from the response
     * message and stores them in an account information-account info map (accountInfoMap).
     * @param accountInfos The Collection of AccountInfos indicating names and types to process.
     * @param accountInfoResponse The binary XML response message from the XML service.
     * @throws WireException If a problem was encountered while parsing the XML.
     */
    private Map fetchAccountInfosFromResponse(final Collection accountInfos, 
                                                    final ResponseAccountInfo accountInfoResponse) throws WireException {
        
        // Essentially, for each name-type given to the transaction for resolution,
        // we should have an accountInfo structure in the binary response object from
        // the XML service.  Please note that, it is possible that one of those 
        // name-type resolves to error, and thus we won't have a FullAccountInfo
        // structure for each AccountInformation structure.  The accountInfoResponse
        // parameter is the binary object as represented by the XML, where as
        // accountInfos is the collection of AccountInformation objects from the
        // application.
        final Map accountInfoMap = new HashMap();
        
        // At least verify that the collection has the same number of objects as what we 
        // got back in the response.
        if (accountInfos.size() != accountInfoResponse.AccountInfo.length) {
            // Pairing is by position, so any difference in count rejects the whole response.
            // Example: 3 names sent and 2 AccountInfo entries returned gives a WireException.
            throw new WireException("BadCharlotteSyntax");
        }
        
        int accountInfoObjIdx = 0;
        for (Iterator accountInfoObjs = accountInfos.iterator(); accountInfoObjs.hasNext(); ++accountInfoObjIdx) {
            final AccountInformation accountInformation = (AccountInformation) accountInfoObjs.next();
            FullAccountInfo fullAccountInfo = null;
            
            // A failed entry still gets a map key, with a null value, and is also added to
            // lookupFailures.
            if ((accountInfoResponse.AccountInfo[accountInfoObjIdx].ErrorId != null) ||
                (accountInfoResponse.AccountInfo[accountInfoObjIdx].MPSError != null)) {
                
                // We have some error during processing.  We'll abstract them in the error list.
                storeLookupError(accountInfoResponse.AccountInfo[accountInfoObjIdx], accountInformation);

            } else {
                String sid = null;
                String name = null;
                String upn = null;
                
                // ID types other than SID, SAM and UPN are ignored. If a type repeats, the last
                // value wins. A type that is absent stays null in the FullAccountInfo.
                for (int idIdx = 0; idIdx < accountInfoResponse.AccountInfo[accountInfoObjIdx].ID.length; ++idIdx) {
                    final ID accountId = accountInfoResponse.AccountInfo[accountInfoObjIdx].ID[idIdx];
                    
                    if (accountId.type.equals(AccountInfoType.SID.toString())) {
                        sid = accountId.ID;
                    } else if (accountId.type.equals(AccountInfoType.SAM.toString())) {
                        name = accountId.ID;
                    } else if (accountId.type.equals(AccountInfoType.UPN.toString())) {
                        upn = accountId.ID;
                    }
                }
                
                fullAccountInfo = new FullAccountInfo(sid, name, upn);
            }
            
            // Input entries that are equal as map keys collapse to one entry, and the later one is
            // kept.
            accountInfoMap.put(accountInformation, fullAccountInfo);
        }
            
        // Return the constructed map.
        return accountInfoMap;
    }
}
