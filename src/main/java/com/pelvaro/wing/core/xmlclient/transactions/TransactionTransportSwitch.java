/*
 * Chooses the transport for each ParsedTransaction: an instance installed through
 * setTransactionTransport is shared by every caller whatever the flag, and otherwise each call
 * creates a new CtxTransactionTransport, rejecting a request for the .NET transport.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

/**
 * this class provide static method to set/get the appropriate
 * transaction transport 
 */
public class TransactionTransportSwitch
{
	private static TransactionTransport trTransport = null;
	
	public static void setTransactionTransport (TransactionTransport trTransport)
	{
		TransactionTransportSwitch.trTransport = trTransport;
	}
	
	static TransactionTransport getTransactionTransport (boolean useDotNetTransport)
	{
		if ( trTransport == null )
		{
			if (useDotNetTransport)
				throw new RuntimeException (".NET transport not supported on this platform");
			
			return new CtxTransactionTransport ();
		}
		else
			return trTransport;
	}
}
