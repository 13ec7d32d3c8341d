package com.pelvaro.wing.core.xmlclient.transactions.machinecontrol;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.AccessConditionTransaction;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.xml.MachineControlProtocol.RequestPowerOffMachine;
import com.pelvaro.xml.MachineControlProtocol.ResponseError;
import com.pelvaro.xml.MachineControlProtocol.ResponsePowerOffMachine;
import com.pelvaro.xml.rt.XmlMessage;

/**
* Powers off a Desktop virtual connection.
* 
*/
public class MachinePowerOffTransaction extends MachineControlProtocolTransaction
    implements AccessConditionTransaction
{
    /**
     * Sent as the MachineName. If setMachineName was never called, the field is sent as null.
     */
    private String machineName;
    private String desktopDisplayName;
    private AccessToken accessToken;
    private AccessConditions accessConditions;
    
    
    public MachinePowerOffTransaction(IOConfig ioConfig, AccessToken accessToken,
                                      MPSService mpsService) throws WireException
    {
        super(ioConfig, mpsService);
        
        // A null token is rejected here because TransactImpl sends with it and the timeout and
        // maintenance error path reads its user identity.
        if (accessToken != null)
        {
            this.accessToken = accessToken;
        }
        else
        {
            throw new InternalException("InternalError");
        }
    }
    
    public void setDesktopDisplayName(String displayName)
    {
        this.desktopDisplayName = displayName;
    }
            
    
    /**
     * Send the RequestPowerOffMachine to the server and parse the
     * response message.
     * @throws TransactionStatusException thrown when the response to the message
     * is an error.
     * @throws WireException indicates an error in parsing the response.
     */
    public void TransactImpl() throws TransactionStatusException, WireException
    {
        // One request is sent, so only the first response is read. An empty response array would
        // throw ArrayIndexOutOfBoundsException.
        XmlMessage response = 
            sendAndReceiveXmlMessage(getRequestMessage(), this.accessToken)[0];
        processResponseMessage(response);
    } // TransactImpl()


    /**
     * Fill out the information in requestMessage.
     */
    private RequestPowerOffMachine getRequestMessage() throws TransactionStatusException
    {
        final RequestPowerOffMachine requestPowerOffMachine = new RequestPowerOffMachine();
        final boolean integratedAuth = getMPSService().getConnectionConfig().getIntegratedAuthentication();
        
        // Handle the access condition variables.
        requestPowerOffMachine.Credentials = AccessTokenConverter.accessTokenToMachineControlCredentials(accessToken, 
                                                                                                         integratedAuth,
                                                                                                         true);
        // accessConditions stays null until setAccessConditions is called, and it is handed to the
        // converter as it is.
        requestPowerOffMachine.SessionContext = 
            AccessConditionsConverter.accessConditionsToMachineControlSessionContext(accessConditions);
        requestPowerOffMachine.MachineName = machineName;
        
        return requestPowerOffMachine;
    } // getRequestMessage()
    
    
    /**
     * Parses the response message.
     * @param message the response message to parse.
     * @throws TransactionStatusException thrown when the response to the message
     * is an error.
     * @throws WireException indicates an error in parsing the response.
     */
    private void processResponseMessage(XmlMessage message)
        throws TransactionStatusException, WireException
    {
        // A ResponsePowerOffMachine with neither an ErrorId nor an ErrorValue counts as success
        // and returns normally.
        if (message instanceof ResponsePowerOffMachine)
        {
            final ResponsePowerOffMachine responsePowerOffMachine = (ResponsePowerOffMachine) message;
            
            // An ErrorId represents an error returned directly by the XML
            // service, whereas an ErrorValue represents an error from Machine Control.
            if (responsePowerOffMachine.ErrorId != null)
            {
                // Handle the timeout and maintenance mode case error arguments separately.
                String [] errorArgs = null;
                
                // Only these two ErrorIds get error arguments: the user identity and a display
                // name. Every other ErrorId passes null arguments.
                if (responsePowerOffMachine.ErrorId.equals(MachineControlDtd.ErrorId_timed_out) ||
                    responsePowerOffMachine.ErrorId.equals(MachineControlDtd.ErrorId_in_maintenance_mode))
                {
                    // Falls back to the machine name when no display name was set. Both may be
                    // null.
                    String friendlyName = 
                        desktopDisplayName != null ? desktopDisplayName : this.machineName;
                        
                    errorArgs = new String [] { accessToken.getUserIdentity(), friendlyName };
                }
                
                // Filter to transactions exception types.
                handleResponseError(message, errorArgs);
            }
            else if (responsePowerOffMachine.ErrorValue != null)
            {
                // Generic machine control error.
                handleResponseError(message);
            }
        }
        else if (message instanceof ResponseError)
        {
            handleResponseError(message);
        }
        else
        {
            // Any other message type is treated as a syntax error in the response.
            throw new WireException("BadCharlotteSyntax");
        }
    } // processResponseMessage()


    /**
     * Set the access conditions for the transaction.
     */
    public void setAccessConditions(AccessConditions accessConditions)
    {
        this.accessConditions = accessConditions;
    }


    /**
     * Sets the virtual connection's machine name that is to be powered off.
     */
    public void setMachineName(String machineName)
    {
        this.machineName = machineName;
    }

}
