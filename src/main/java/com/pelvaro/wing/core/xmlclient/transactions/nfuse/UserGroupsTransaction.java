package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.types.AccountInfoType;
import com.pelvaro.xml.NFuseProtocol.ID;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for transactions that return a user's identity: SAM name, optional UPN,
 * user SID and the SIDs of the groups the user belongs to.
 * 
 */
public abstract class UserGroupsTransaction extends NFuseProtocolTransaction 
{
    // fields filled in during fetchUserIdentityInformation with our results
    // manually initialized to null in case validateCredentials did not
    // call fetchUserIdentityInformation because of an "error" result
    protected String desiredInfo = null;
    /**
     * Null until fetchUserIdentityInformation succeeds, and stays null if the response failed its
     * checks before the SAM name was read.
     */
    protected String userNameSAM = null;
    /**
     * Stays null when the second ID is not of UPN type, since the UPN is optional.
     */
    protected String userNameUPN = null;
    protected String userSID = null;
    /**
     * Starts as an empty list rather than null, so getUserGroupSIDs never returns null. Each parse
     * appends to it and never clears it.
     */
    protected List   userGroupSIDs = new LinkedList();


    
    public UserGroupsTransaction(IOConfig ioConfig, MPSService mpsService) throws WireException 
    {
        super(ioConfig,mpsService);
    }
    
    public UserGroupsTransaction(
        IOConfig ioConfig,
        String   transport,
        String   address,
        int      port,
        String   sslRelayHost,
        int      sslRelayPort) throws WireException 
    {
        super(ioConfig,transport,address,port,sslRelayHost,sslRelayPort);
    }
             
    

    /**
     * Breaks apart the user identity result and makes it available via accessor methods.
     * Derived classes need to call this method on success.
     * 
     * @param ids the returned IDs: SAM name, optional UPN, user SID, then group SIDs
     * @throws WireException if the IDs are not in the expected form
     */
    protected void fetchUserIdentityInformation(ID[] ids) throws WireException
    {
        // validate our inputs - all ids mandatory
        if ((null == ids) || (2 > ids.length))
        {
			// SAM name and user SID are both mandatory, so fewer than two IDs can never be valid.
			// This check also makes reading ids[1] below in bounds.
			throw new WireException("BadCharlotteSyntax");
        }   // if
        
        // validate our inputs - first type fixed
		String sidType = AccountInfoType.SID.toString();
        String samType = AccountInfoType.SAM.toString();
        String upnType = AccountInfoType.UPN.toString();
        if (false == samType.equals(ids[0].type))
        {
			throw new WireException("BadCharlotteSyntax");
        }   // if
        // Expected order is SAM, optional UPN, user SID, then group SIDs. For example, [SAM, UPN,
        // SID, SID, SID] gives a UPN, the user SID at index 2 and two group SIDs. [SAM, SID] gives
        // no UPN and no groups.
        userNameSAM = ids[0].ID;

        // validate our inputs - second type flexible, optional
        int nextID = 1;
        if (true == upnType.equals(ids[1].type))
        {
            userNameUPN = ids[1].ID;
            nextID++;
        }   // if
        
        // validate our inputs - next type must be user sid, single mandatory element
        if ((ids.length <= nextID)
            || (false == sidType.equals(ids[nextID].type)))
        {
			// Also thrown when the UPN was the last element, e.g. [SAM, UPN], leaving no user SID.
			throw new WireException("BadCharlotteSyntax");
        }   // if
        
        // retrieve our user sid
        userSID = ids[nextID].ID;

        
        // retrieve our user group sids
        for (++nextID ; nextID < ids.length ; nextID++)
        {
            // validate the current element
            if (false == sidType.equals(ids[nextID].type))
            {
    			// Any element after the user SID that is not a SID rejects the response. Fields
    			// set and group SIDs added before this throw keep their values.
    			throw new WireException("BadCharlotteSyntax");
            }   // if
            
            // add the group sid
            userGroupSIDs.add(ids[nextID].ID);
        }   // for
        
    }   // fetchUserIdentityInformation()
    
    
    /**
     * @return the user's name in SAM format
     */
    public String getUserNameSAM() {
        return userNameSAM;
    }   // getUserNameSAM()

    
    /**
     * @return the user's name in UPN format, or null if none was returned
     */
    public String getUserNameUPN() {
        return userNameUPN;
    }   // getUserNameUPN()
    

    /**
     * @return the user's SID
     */
    public String getUserSID() {
        return userSID;
    }   // getUserSID()


    /**
     * @return the SIDs of the groups the user belongs to
     */
    public List getUserGroupSIDs() {
        // Returns the live list, not a copy, so changes made by callers alter this transaction's
        // result.
        return userGroupSIDs;
    }   // getUserGroupSIDs()
    

    /**
     * Sets the kind of information to request.
     * 
     * @param desiredInfo the desired info value
     */
    public void setDesiredInfo(String desiredInfo)
    {
        // UserIdentityTransaction accepts only "user-identity" here.
        // ValidateCredentialsTransaction parses identity only for that exact value.
        this.desiredInfo = desiredInfo;
    }   // setDesiredInfo()
    
    
}   // class UserGroupsTransaction
