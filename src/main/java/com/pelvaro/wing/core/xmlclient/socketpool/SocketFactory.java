/*
 * Hands out plain, SSL and relayed SSL sockets, drawing them from a SocketPool when the
 * configuration enables pooling. Otherwise it creates plain ones with createLocalSocket and SSL
 * ones through the security library's factory. Every socket returned is given the configured read
 * timeout. The pool belongs to this factory: destroySocket routes pooled sockets back to it, and
 * after dispose tears it down, every public call except dispose throws IllegalStateException.
 * Without pooling, dispose changes nothing and the factory keeps working.
 */
package com.pelvaro.wing.core.xmlclient.socketpool;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The <code>SocketFactory</code> class provides methods to create plain,
 * SSL and multiplexed SSL sockets, taking them from a socket pool when
 * socket pooling is enabled.
 */

public class SocketFactory
{
	// For Socket Pooling
	private boolean socketPooling = false;
	private SocketPool socketPool;

	private static InetAddress localAddr = null;
	private static int localPort = 0;
	static
	{
		try
		{
			localAddr = InetAddress.getByName("0.0.0.0");
		}
		catch (UnknownHostException e)
		{
			localAddr = null;
		}
	}

	static Socket createLocalSocket(InetAddress sAddr, int port) throws IOException
	{
		Socket s;
		if (localAddr == null)
		{
			s = new Socket(sAddr, port);

		}
		else
		{
			s = new Socket(sAddr, port, localAddr, localPort);
		}
		// A fixed 60-second read timeout; createSocket replaces it with the configured value on
		// every socket it returns.
		s.setSoTimeout(60000);
		return s;
	}

	static Socket createLocalSocket(String host, int port) throws IOException, UnknownHostException
	{
		return createLocalSocket(InetAddress.getByName(host), port);
	}

	private StaticEnvironmentAdaptor env = null;

	//Socket Timeout value
	private int socketTimeoutMillis = 0;

	private static final String RESBUNDLE = "xmlclient_strings";

	public SocketFactory(SocketIoConfig ioConfig, StaticEnvironmentAdaptor env)
	{
		this.env = env;
		if(ioConfig.getSocketPooling())
		{
			// The long timeout from the config is narrowed to int here and below, so values above
			// Integer.MAX_VALUE do not keep their value.
			socketPool = new SocketPool(this, ioConfig.getNumberOfPooledSockets(), (int)ioConfig.getSocketTimeoutMillis());
			socketPooling = true;
		}
		// Stored even without pooling; a value of 0 passed to setSoTimeout makes reads wait
		// without limit.
		socketTimeoutMillis = (int)ioConfig.getSocketTimeoutMillis();
	}

	public boolean isSocketPoolingEnabled()
	{
		alive();
		return socketPooling;
	}
	/**
	 * Destroys an existing socket.
	 *
	 */
	public void destroySocket(Socket socket) throws IOException
	{
		alive();
		if (socket instanceof CitrixPooledSocket)
		{
			// Pooled sockets go back to the pool to be destroyed; any other socket is simply
			// closed.
			socketPool.destroySocket((CitrixPooledSocket) socket);
		}
		else
		{
			socket.close();
		}
	}

	public Socket createSocket(String addr, int port) throws UnknownHostException, IOException
	{
		alive();
	    Socket socket = null;
	    if (socketPooling)
	    {
	        // The staleness check below casts to CitrixPooledSocket, relying on the pool's return
	        // type; after a replacement the same socket object is still returned to the caller.
	        socket = socketPool.getSocket(addr, port);
	        // A pooled socket with unread data left on it is stale, so replace it.
	        if (socket.getInputStream().available() != 0)
	        	socketPool.replaceSocket((CitrixPooledSocket)socket);
	    }
		else
	    {
	        socket = createLocalSocket(addr, port);
	    }
		if (socket != null)
		{
			socket.setSoTimeout(socketTimeoutMillis);
		}
		return socket;
	}
    
    public Socket createSslSocket(String addr, int port, ConnectionModel connectionModel) throws
        UnknownHostException, IOException, SslException
    {
    	alive();
        Socket socket = null;
        if (socketPooling)
        {
            // Unlike createSocket, SSL sockets taken from the pool are not checked for unread
            // data.
            socket = socketPool.getSslSocket(addr, port, connectionModel);
        }
		else
        {
            socket = com.pelvaro.sdk.security.SocketFactory.createSslSocket(addr, port, connectionModel);
        }
		if (socket != null)
		{
			socket.setSoTimeout(socketTimeoutMillis);
		}
		return socket;
    }
    
    public Socket createMultiplexedSslSocket(String relayAddr, int relayPort, String serverAddr, int serverPort, ConnectionModel connectionModel) throws
    	UnknownHostException, IOException, Socks5Exception, SslException
    {
		alive();
		Socket multiplexedSslSocket = null;
		if (socketPooling)
		{
			multiplexedSslSocket =
				socketPool.getMultiplexedSslSocket(relayAddr, relayPort, serverAddr, serverPort, connectionModel);
		}
		else
		{
			multiplexedSslSocket =
				com.pelvaro.sdk.security.SocketFactory.createMultiplexedSslSocket(relayAddr, relayPort, serverAddr, serverPort, connectionModel);
		}
		if (multiplexedSslSocket != null)
			multiplexedSslSocket.setSoTimeout(socketTimeoutMillis);
		return multiplexedSslSocket;
    }

    /**
     * Inserts the single object as the message argument and passes the throwable along to the
     * diagnostic logger.
     */
    void log(MessageType messageType, String messageKey, Object object, Throwable t)
    {
        LocalizableString localizableString = new LocalizableString(
            env.getResourceBundleFactory(RESBUNDLE), messageKey, new Object[] {object});
        env.getDiagnosticLogger().log(messageType, localizableString, t);
    }
   
    /**
     * Call this method to dispose of this object.  Do not use this object
     * after this method has been called.
     * 
     * Disposing of this object will destroy all the pooled sockets
     * if socket pooling is enabled.
     */
    public void dispose()
    {        
        // The null check makes repeated calls do nothing, including the one from finalize.
        if (socketPool != null)
        {
            socketPool.dispose();
            socketPool = null;
        }
    }
    
    private boolean isAlive()
    {
    	// Without pooling there is nothing to dispose, so the factory stays usable; with pooling
    	// it is usable only until dispose clears socketPool.
    	return !socketPooling || (socketPool != null);
    }
    private void alive()
    {
		if (!isAlive())
		{
			throw new IllegalStateException("SocketFactory used after disposal");
		}
    }
    
    /**
     * Facilitate object destruction.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        dispose();
    }
}
