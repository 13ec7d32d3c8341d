package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the STA ticket server (not part of the library). On /scripts/CtxSta.dll it takes a
 * CtxSTAProtocol RequestTicket, issues a random ticket of the first allowed type it supports
 * ("STA-v1", and "STA-v4" unless started v1-only), keeps it in memory with the request's data and
 * answers a ResponseTicket carrying its own authority ID (authority type "STA-v1"). A request it
 * cannot serve gets a ResponseTicket with ErrorId "bad-request".
 */
public class StaStandIn {
	public static final String PATH = "/scripts/CtxSta.dll";
	static final String V1 = "STA-v1", V4 = "STA-v4";

	/** What was stored with an issued ticket. */
	static final class Issued {
		String type, data, xData;
		Map<String, String> values = new LinkedHashMap<>();
	}

	private final int port;
	private final boolean v1Only;
	private final String authorityId;
	private final Map<String, Issued> tickets = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService pool;

	/** authorityId null: a random "STA" + 12 hex digits. */
	public StaStandIn(int port, boolean v1Only, String authorityId) {
		this.port = port;
		this.v1Only = v1Only;
		this.authorityId = authorityId != null ? authorityId : "STA" + hex(6);
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sta-standin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public synchronized void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** XData stored with a composite ticket ";v;auth;ticket[;auth;ticket]", null if unknown. */
	public String getStoredXData(String ticket) {
		Issued i = lookup(ticket);
		return i == null ? null : i.xData;
	}

	private Issued lookup(String ticket) {
		if (ticket == null) return null;
		String[] p = ticket.split(";", -1);
		for (int k = 2; k + 1 < p.length; k += 2)
			if (p[k].equals(authorityId)) return tickets.get(p[k + 1]);
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!PATH.equalsIgnoreCase(ex.getRequestURI().getPath())) send(ex, 404, "text/plain", "Not found\n");
			else send(ex, 200, "text/xml; charset=UTF-8", answer(ex.getRequestBody().readAllBytes()));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(b); }
	}

	/** The response document for a request document. */
	String answer(byte[] body) {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setExpandEntityReferences(false);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		String r = issue(kids(root, "RequestTicket").get(0));
		return doc("<ResponseTicket>" + (r.startsWith("<") ? r : "<ErrorId>" + r + "</ErrorId>") + "</ResponseTicket>");
	}

	/** Issues a ticket for a RequestTicket: the ResponseTicket's content, or an error id. */
	private String issue(Element req) {
		Issued i = new Issued();
		for (Element e : kids(req, "AllowedTicketType")) {
			String t = e.getTextContent().trim();
			if (t.equals(V1) || (t.equals(V4) && !v1Only)) { i.type = t; break; }
		}
		if (i.type == null) return "bad-request";
		for (Element td : kids(req, "TicketData"))
			for (Element v : kids(td, "Value")) i.values.put(v.getAttribute("name").trim(), v.getTextContent());
		i.data = text(req, "Data", i.values.get("ICAAddress"));
		i.xData = text(req, "XData", i.values.get("XData"));
		if (i.data == null || i.data.isEmpty()) return "bad-request"; // no address to ticket
		String ticket;
		do ticket = hex(16); while (tickets.putIfAbsent(ticket, i) != null);
		return "<Ticket ticketType=\"" + i.type + "\">" + ticket + "</Ticket>"
			+ "<TicketVersion>" + i.type.substring(5) + "</TicketVersion>"
			+ "<AuthorityID authorityType=\"" + V1 + "\">" + esc(authorityId) + "</AuthorityID>";
	}

	private static List<Element> kids(Element parent, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) l.add((Element) n);
		return l;
	}

	private static String text(Element parent, String name, String dflt) {
		List<Element> l = kids(parent, name);
		return l.isEmpty() ? dflt : l.get(0).getTextContent();
	}

	private static String doc(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CtxSTAProtocol version=\"1.0\">" + message + "</CtxSTAProtocol>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** n random bytes as 2n upper-case hex digits. */
	private String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/** Usage: StaStandIn [port] [v1only] [authorityId]; prints the port and runs until killed. */
	public static void main(String[] args) throws Exception {
		StaStandIn sta = new StaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
			args.length > 1 && (args[1].equalsIgnoreCase("v1only") || args[1].equalsIgnoreCase("true")),
			args.length > 2 ? args[2] : null);
		sta.start();
		System.out.println(sta.getPort());
		Thread.currentThread().join();
	}
}
