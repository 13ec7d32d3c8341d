/*
 * Opens one HTTP connection as a plain socket, an SSL socket, or an SSL socket carried through a
 * relay, always taken from the socket factory held by the IOConfig. It exposes that connection as
 * the inherited input and output data streams. Each constructor creates the socket and then calls
 * setupSocket, which wraps the socket's streams and marks the stream open. Connection failures
 * become a WireException with a message key; for SSL and SOCKS errors it also carries the cause
 * and its root-cause code and inserts. Closing either closes the socket or hands it to the factory
 * for destruction, depending on the destroy argument and the destroyOnClose flag.
 */
package com.pelvaro.wing.core.xmlclient.io;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.util.LocalizableString;

import java.io.IOException;
import java.net.Socket;

public class CitrixHttpStream extends CitrixDataStream
{
 
    private Socket httpSocket;
    /**
     * True from a successful setupSocket until the first close, so the work in close runs at most
     * once.
     */
    private boolean open;
    /**
     * When set, the next close destroys the socket through the factory even if close was called
     * with destroy false; it is cleared after that destroy.
     */
    private boolean bDestroyOnClose = false;
    
    private IOConfig ioConfig;    
    
    private static final String RESBUNDLE = "xmlclient_strings";
    
    private static final String MSGKEY_POOLED_SOCKET_DESTROYED =
        "CitrixHttpStream.PooledSocketDestroyed";
    
    public CitrixHttpStream(IOConfig ioConfig, String host) throws WireException
    {
        // Defaults the port to 80, the standard HTTP port.
        this(ioConfig, host, 80);
    }
    
    private static final boolean NETWORK_TRACING_ENABLED = Trace.enabled("Network");
    
    public CitrixHttpStream(IOConfig ioConfig, String host, int port) throws WireException
    {
        this.ioConfig = ioConfig;
        try
        {
            httpSocket = ioConfig.getSocketFactory().createSocket(host, port);
            setupSocket(false);
        }
        catch (IOException e)
        {
            Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream: exception=", e);
            // Every IOException from socket creation or stream setup is reported as a refused
            // connection naming the target host and port.
            throw new WireException("ConnectionRefused", host, new Integer(port));
        }
    }

    public CitrixHttpStream(IOConfig ioConfig, String host, int port, boolean useSSL) throws WireException
    {
        this.ioConfig = ioConfig;
        try
        {
            if (useSSL)
            {
                ConnectionModel connectionModel = new ConnectionModel(host);
                httpSocket = ioConfig.getSocketFactory().createSslSocket(host, port, connectionModel);
            }
            else
            {
                httpSocket = ioConfig.getSocketFactory().createSocket(host, port);
            }
            setupSocket(false);
        }
		catch (SslException e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (https): SslE=",e);
			// The caller sees the generic SSL key, while the SSL layer's own message code and
			// inserts travel as the root cause so the specific reason can still be reported.
			WireException we = new WireException("SslErrorGeneralError");
			we.initCause(e);
			we.setRootCauseId(e.getErrorMessageCode());
			we.setRootCauseArgs(e.getErrorMessageInserts());
			throw we;
		}
		catch (Socks5Exception e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (https): SocksE(error Message=" + e.getMessage()+"): ",e);
			WireException we = new WireException("SocksErrorGeneralError");
			we.initCause(e);
			we.setRootCauseId(e.getErrorMessageCode());
			we.setRootCauseArgs(e.getErrorMessageInserts());
			throw we;
		}
		catch (IOException e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (https): exception=", e);
			throw new WireException("ConnectionRefused", host, new Integer(port));
		}
    }
    
	/**
	 * Create a CitrixHttpStream that multiplexes HTTPS over a relay connection.
	 */
    public CitrixHttpStream(IOConfig ioConfig, String host, int port, String tunnelHost, int tunnelPort) throws WireException
    {
		this.ioConfig = ioConfig;
        try
        {
            ConnectionModel connectionModel = new ConnectionModel(host);
            // The socket is opened to the tunnel host and carries SSL to host:port through it;
            // setupSocket(true) passes the relay flag to the input stream.
            httpSocket = ioConfig.getSocketFactory().createMultiplexedSslSocket(tunnelHost, tunnelPort, host, port, connectionModel);
            setupSocket(true);
        }
		catch (SslException e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (relay): SslE=",e);
			WireException we = new WireException("SslErrorGeneralError");
			we.initCause(e);
			we.setRootCauseId(e.getErrorMessageCode());
			we.setRootCauseArgs(e.getErrorMessageInserts());
			throw we;
		}
		catch (Socks5Exception e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (relay): SocksE(error Message=" + e.getMessage() + "): ", e);
			WireException we = new WireException("SocksErrorGeneralError");
			we.initCause(e);
			we.setRootCauseId(e.getErrorMessageCode());
			we.setRootCauseArgs(e.getErrorMessageInserts());
			throw we;
		}
		catch (IOException e)
		{
			Trace.traceIf(NETWORK_TRACING_ENABLED, this, "CitrixHttpStream (relay): IoE=",e);
			// Unlike the direct constructors, a plain I/O failure here names the tunnel host and
			// port rather than the target server.
			throw new WireException("ConnectionFailedSsl", tunnelHost, new Integer(tunnelPort));
		}
    }
    
    public void close(boolean destroy)
    {
        try 
        {
            // The open check makes repeated calls do nothing, including the one from finalize
            // after an explicit close.
            if (open)
            {
                open = false;
                if (httpSocket != null)
                {
                    if (destroy || bDestroyOnClose)
                    {    
                        // Destruction goes to the factory rather than closing the socket directly;
                        // the informational message is logged only on this path, and clearing the
                        // flag limits it to a single close.
                        ioConfig.getSocketFactory().destroySocket(httpSocket);
                        log(MessageType.INFORMATION, MSGKEY_POOLED_SOCKET_DESTROYED);
                        bDestroyOnClose = false;
                    }
                    else
                        httpSocket.close();
                }
            }
        }
        catch (IOException e)
        {
            // Close failures are traced and swallowed, so close never throws; open is already
            // false by then, so a later call will not try again.
            Trace.traceIf(NETWORK_TRACING_ENABLED, this, "close: exception=", e);
        }
    }
    
    /**
     * Call this method to ensure that when this HttpStream is closed, the underlying
     * socket gets destroyed rather than just closed.
     */
    public void destroyOnClose()
    {
        bDestroyOnClose = true;
    }

    /**
     * If either stream cannot be obtained, open stays false and the IOException propagates to the
     * calling constructor, which converts it.
     */
    private void setupSocket(boolean relay) throws IOException
    {
        in = new HttpDataInputStream(httpSocket.getInputStream(), relay);
        out = new HttpDataOutputStream(httpSocket.getOutputStream());
        open = true;
    }
    
    /**
     * Looks up msgKey in the xmlclient_strings bundle through the environment adaptor and sends
     * the localized message to its diagnostic logger at the given level.
     */
    public void log(MessageType type, String msgKey)
    {
        StaticEnvironmentAdaptor env = ioConfig.getStaticEnvironmentAdaptor();
        
        LocalizableString localizableString = new LocalizableString(
            env.getResourceBundleFactory(RESBUNDLE), msgKey);

        env.getDiagnosticLogger().log(type, localizableString);
    }
    
    /**
     * Passes false, so a finalized stream closes its socket normally unless destroyOnClose was
     * requested earlier.
     */
    public void finalize()
    {
        close(false);
    }
}
