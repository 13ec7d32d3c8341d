/*
 * Base for one XML request/response exchange: a subclass supplies the marshaller and implements
 * TransactImpl, which sends requests through sendAndReceiveXmlMessage. Construction copies the
 * retry limit from IOConfig, picks a transport from TransactionTransportSwitch, builds the
 * marshaller and then initializes the transport. Transact runs TransactImpl and closes the
 * transport stream afterwards. A recoverable WireException is retried up to the configured count,
 * with a new marshaller and usually a reinitialized transport. Error responses become
 * XmlServiceErrorInfo tagged with the class of the last request sent.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.XmlServiceErrorInfo;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

abstract public class ParsedTransaction
{
	/**
	 * Read once when the class loads, so sendAndReceiveXmlMessage ignores later changes to Network
	 * tracing, while Transact checks the flag again on each failure.
	 */
	private static final boolean NETWORK_TRACING_ENABLED		= Trace.enabled ("Network");
	protected IOConfig ioConfig								= null;
	protected XmlMarshall marshaller;
	protected String requestClass;
	private TransactionTransport trTransport				= null;
	/**
	 * If this is zero or less, the retry loop never runs and sendAndReceiveXmlMessage returns null
	 * without sending anything.
	 */
	private int requestLimitCount				= 0;

	private static final String RESBUNDLE = "xmlclient_strings";
	private static final String ERROR_ID = "ErrorId";


	protected ParsedTransaction (IOConfig _ioConfig, String transport, String host, int port, String path) throws WireException
	{
		this(_ioConfig, transport, host, port, path, null, false);
	}
	
	protected ParsedTransaction (IOConfig _ioConfig, String transport, String host, int port, String path, String integratedPath, boolean useDotNetTransport) throws WireException
	{
		this(_ioConfig, transport, host, port, path, integratedPath, useDotNetTransport, null, 0);
	}
	
	protected ParsedTransaction (IOConfig _ioConfig, String transport, String host, int port, String path, String proxy, int proxyPort) throws WireException
	{
		this(_ioConfig, transport, host, port, path, null, false, proxy, proxyPort);
	}
	
	protected ParsedTransaction (
			IOConfig _ioConfig,
			String transport,
			String host,
			int port,
			String path,
			String integratedPath,
			boolean useDotNetTransport,
			String proxy,
			int proxyPort
		) throws WireException
	{
		ioConfig = _ioConfig;
		// A null IOConfig fails here with NullPointerException, before any transport is chosen.
		requestLimitCount = ioConfig.getRequestLimitCount ();
		trTransport = TransactionTransportSwitch.getTransactionTransport(useDotNetTransport);
		// getProtocolMarshaller runs from this constructor, before the subclass's own field
		// initializers run, so an override must not depend on subclass fields; the marshaller is
		// also built before the transport is initialized.
		initializeMarshaller ();
		trTransport.initialize (ioConfig, transport, host,port,path,integratedPath,proxy,proxyPort);
	}

	public void Transact () throws TransactionStatusException, WireException
	{
		try
		{
			TransactImpl ();

			// Only reached on success; a TransactionStatusException or a runtime exception leaves
			// the method without closing the stream here.
			trTransport.closeStream ();
		}
		catch (WireException e)
		{
			if (Trace.enabled ("Network"))
				Trace.trace (this, "Transact: exception=", e);

			// The stream is closed with a flag saying whether the failure was one of the
			// recoverable network errors.
			trTransport.closeStream (isRecoverableNetworkError (e));

			throw e;
		}

	}

	protected abstract void TransactImpl () throws TransactionStatusException, WireException;

	protected XmlMessage[] sendAndReceiveXmlMessage (XmlMessage request, AccessToken accessToken) throws WireException
	{
		XmlMessage[] ret = null;
		// Saved so createErrorInfoFromResponse can tag errors with the last request's class.
		requestClass = request.getClass ().getName ();
		Trace.traceIf(NETWORK_TRACING_ENABLED, this,
				"sendAndReceiveXmlMessage: request=" + request
						+ ", accessToken=" + accessToken );

		// Example with a limit of 3: attempts 0 and 1 fail with ServerWriteError and are retried,
		// and the third failure is rethrown; any attempt that succeeds breaks out with its
		// response.
		for ( int requestCount=0; requestCount < requestLimitCount; requestCount++ )
		{
			try
			{
				trTransport.sendRequestPacket(marshaller, request, accessToken);
				ret = trTransport.receiveResponsePacket(marshaller);
				break;
			}
			catch( WireException e )
			{
				e.setRequestClass(request.getClass ().getName ());
				Trace.traceIf(NETWORK_TRACING_ENABLED, this,
						"sendAndReceive: exception=", e);

				if(isRecoverableNetworkError(e))
				{
					if(requestCount+1 < requestLimitCount )
					{
						// Each retry gets a fresh marshaller from the subclass before sending
						// again.
						initializeMarshaller ();

						if(retryShouldReInitTransport(requestCount, e))
						{
							trTransport.closeStream();
							trTransport.initializeTransport();
						}
					}
					else
					{
						// recoverable errors on the last try re-thrown
						throw e;
					}
				}
				else
				{
					throw e;
				}
			} // catch(WireException)
		} // for..

		return ( ret );
	}

	private boolean isRecoverableNetworkError(WireException e) {
		// Matching is case-insensitive and covers seven ids: read, write, packet, HTTP syntax and
		// XML parser failures.
		return e.getErrorId ().equalsIgnoreCase ( "ServerReadError" ) ||
		e.getErrorId ().equalsIgnoreCase ( "ServerReadErrorSsl" )    ||
		e.getErrorId ().equalsIgnoreCase ( "ServerWriteError" )      ||
		e.getErrorId ().equalsIgnoreCase ( "PrematurePacketEnd" )    ||
	        e.getErrorId ().equalsIgnoreCase ( "BadHTTPSyntax" )         ||
	        e.getErrorId ().equalsIgnoreCase ( "XmlParserErrorGeneric" ) ||
	        e.getErrorId ().equalsIgnoreCase ( "XmlParserErrorBadXml" );
	}

	// The transport is kept only for the last retry after a read error on a pooled socket.
	private boolean retryShouldReInitTransport(int requestCount, WireException e) {
		// Example with a limit of 3 and socket pooling on: a ServerReadError at requestCount 0
		// gives 0+2 != 3, so the transport is reinitialized; at requestCount 1, 1+2 == 3 and the
		// error is a read error, so this returns false and the stream is reused.
		return  (requestCount+2 != requestLimitCount ||
			! ioConfig.getSocketFactory().isSocketPoolingEnabled()) ||
			(! (e.getErrorId ().equalsIgnoreCase ( "ServerReadError" ) ||
					e.getErrorId ().equalsIgnoreCase ( "ServerReadErrorSsl" )) );
	}

	protected XmlMessage[] sendAndReceiveXmlMessage (XmlMessage request) throws WireException
	{
		return sendAndReceiveXmlMessage(request, null);
	}
	
	protected void log (MessageType type, String logString)
	{
		// Both log overloads build a LocalizableString from the xmlclient_strings bundle factory
		// and hand it, with the message type, to the environment's diagnostic logger.
		StaticEnvironmentAdaptor envAdaptor = ioConfig.getStaticEnvironmentAdaptor ();
		LocalizableString logMessage = new LocalizableString (envAdaptor.getResourceBundleFactory (RESBUNDLE),
				logString);
		envAdaptor.getDiagnosticLogger().log (type, logMessage);
	}

	protected void log (MessageType type, String logString, String errorId)
	{
		StaticEnvironmentAdaptor envAdaptor = ioConfig.getStaticEnvironmentAdaptor ();
		// The error id is passed as a third argument to the localizable message.
		LocalizableString logMessage = new LocalizableString (envAdaptor.getResourceBundleFactory (RESBUNDLE),
				logString,
				errorId);
		envAdaptor.getDiagnosticLogger().log (type, logMessage);
	}
	
    
    protected abstract XmlMarshall getProtocolMarshaller();
    
    private void initializeMarshaller()
    {
    	marshaller = getProtocolMarshaller();
    	// Checked at construction and before every retry, so a subclass returning null fails with
    	// InternalException instead of an error later inside the transport.
    	if( marshaller == null )
    	{
    		throw new InternalException("InternalError");
    	}
    }
	protected void handleResponseError(XmlMessage response) throws TransactionStatusException, WireException
    {
    	handleResponseError (response, null);
    }

	
	protected void handleResponseError(XmlMessage response, String[] inserts) throws TransactionStatusException, WireException
    {
    	XmlServiceErrorInfo errorInfo 		= this.createErrorInfoFromResponse(response);
		// A null inserts array is passed through unchanged when the one-argument overload is used.
		errorInfo.setArguments(inserts);

		// ErrorResponsePacket decides which exception, if any, the error info produces.
		ErrorResponsePacket.handleError(errorInfo);
    }
	
	protected XmlServiceErrorInfo createErrorInfoFromResponse(XmlMessage response)
	{
		String errorCode = null;
		Object _errorCode = response.getObjectField (ERROR_ID);
		// A missing or non-String ErrorId field leaves the error code null; requestClass is also
		// null if this instance has not sent a request yet.
		if (_errorCode instanceof String)
		{
			errorCode = (String)_errorCode;
		}
		
		return new XmlServiceErrorInfo(requestClass, errorCode);
	}
}
