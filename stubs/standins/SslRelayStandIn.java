/*
 * Keystore (made once, from the repository root):
 *   keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12
 *     -keystore stubs/standins/localhost.p12 -storepass changeit -keypass changeit
 *     -dname "CN=localhost" -ext SAN=dns:localhost,ip:127.0.0.1
 */
package standins;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;

/**
 * Stand-in for the SSL relay server (not part of the library): a TLS server that takes one
 * SOCKS5 CONNECT per connection (no authentication, domain name target), opens a
 * plain socket to the target and pipes bytes both ways until either side closes.
 */
public class SslRelayStandIn {
	private final int port;
	private SSLServerSocket server;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	public SslRelayStandIn(int port) { this.port = port; }

	/** SSLContext over the PKCS12 keystore named by "standins.keystore" (password "changeit"). */
	static SSLContext serverContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standins.keystore", "stubs/standins/localhost.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public synchronized void start() throws Exception {
		server = (SSLServerSocket) serverContext().getServerSocketFactory().createServerSocket(port);
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					open.add(s);
					daemon(() -> relay(s), "relay-conn");
				}
			} catch (IOException e) {
				// server socket closed: stop accepting
			}
		}, "relay-accept");
	}

	public int getPort() { return server.getLocalPort(); }

	public synchronized void stop() {
		closeQuietly(server);
		for (Socket s : open) closeQuietly(s);
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void relay(Socket client) {
		Socket target = null;
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			// greeting: VER NMETHODS METHODS...; "no authentication" (0) is chosen
			in.readUnsignedByte();
			in.readFully(new byte[in.readUnsignedByte()]);
			out.write(new byte[] { 5, 0 });
			out.flush();
			// request: VER CMD (CONNECT) RSV ATYP (3, a domain name) DST.ADDR DST.PORT
			in.readFully(new byte[4]);
			byte[] a = new byte[in.readUnsignedByte()];
			in.readFully(a);
			String host = new String(a, "US-ASCII");
			int dport = in.readUnsignedShort();
			try {
				target = new Socket();
				target.connect(new InetSocketAddress(host, dport), 10000);
			} catch (UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
				reply(out, 4, null); // host unreachable
				return;
			} catch (ConnectException e) {
				reply(out, 5, null); // connection refused
				return;
			} catch (IOException | IllegalArgumentException e) {
				reply(out, 1, null); // general failure
				return;
			}
			open.add(target);
			reply(out, 0, target);
			Socket t = target;
			daemon(() -> pipe(t, client), "relay-back");
			pipe(client, target);
		} catch (IOException e) {
			// client gone or bad TLS: just close
		} finally {
			closeQuietly(client);
			closeQuietly(target);
		}
	}

	/** SOCKS5 reply; the bound address is the target socket's local one, 0.0.0.0:0 on failure. */
	private static void reply(OutputStream out, int code, Socket bound) throws IOException {
		byte[] addr = bound == null ? new byte[4] : bound.getLocalAddress().getAddress();
		int bport = bound == null ? 0 : bound.getLocalPort();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 5, (byte) code, 0, (byte) (addr.length == 4 ? 1 : 4) });
		b.write(addr);
		b.write(bport >> 8);
		b.write(bport);
		out.write(b.toByteArray());
		out.flush();
	}

	/** Copies from one socket to the other; when either side ends, both are closed. */
	private void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) >= 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// either side closed
		} finally {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	private void closeQuietly(Closeable c) {
		if (c == null) return;
		open.remove(c);
		try { c.close(); } catch (IOException e) { /* already closed */ }
	}

	/** Usage: SslRelayStandIn [port]; prints the port it listens on and runs until killed. */
	public static void main(String[] args) throws Exception {
		SslRelayStandIn relay = new SslRelayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		relay.start();
		System.out.println(relay.getPort());
		Thread.currentThread().join();
	}
}
