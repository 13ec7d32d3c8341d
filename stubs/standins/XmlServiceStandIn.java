package standins;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Stand-in for the XML service server (not part of the library; the real server cannot be had
 * here). It parses each POSTed request document with DOM, computes the reply from the request and
 * the data set below, keeps in memory what requests change, and answers with the same root element
 * and version (Content-Type text/xml, HTTP 200). Paths: NFuse /scripts/wpnbr.dll and
 * /scripts/CtxIntegrated/wpnbr.dll, admin /scripts/ctxadmin/ctxadmin.dll, config
 * /scripts/ctxconfig/ctxconfig.dll, machine control /scripts/ctxmcp.dll; any other path gets 404.
 *
 * Data set (domain EXAMPLE; SIDs are S-1-5-21-1004336348-1177238915-682003330-RID):
 *   users    name   password        UPN                  RID   days to expiry (warning at <= 7), status
 *            alice  Alice-pw1       alice@example.test   1105  30   groups Domain Users, Office Users
 *            bob    b\u00f6b-Secret5 (o-umlaut) bob@example.test 1106 5  groups Domain Users, Admins
 *            carol  carol-pw        (none)               1107  90   groups Domain Users
 *            dave   dave-nds        (NDS user, tree CORPTREE) 1108 60  groups Domain Users
 *            eve, frank, grace, henry, ivan (password "<name>-pw", no UPN): status account-disabled,
 *            account-locked-out, must-change-credentials, expired-credentials, invalid-logon-hours.
 *   groups   Domain Users RID 513, Office Users 1201, Admins 1202 (AccountInfo resolves them too).
 *   apps     InName (FName, folder, who sees it): Notepad (root, everyone incl. anonymous, CGP),
 *            Word ("Office Word", \Office, any user, SSL relay + CGP), Excel (\Office, Office Users),
 *            AdminConsole (Tools\Admin, Admins), Reports (Tools, any user: first RequestAddress
 *            answers retry-required), Legacy (Tools, disabled), Desktop ("Windows Desktop", root,
 *            any user, appisdesktop, resolves to the user's machine, Permissions machine-poweroff
 *            for machine owners), Handbook (content app, client type "content", \Docs, everyone),
 *            and one entry without InName ("Broken Entry", everyone). Server type of all: win32;
 *            client type ica30 except Handbook.
 *   hosts    SRV1 10.0.0.11 / srv1.example.test (alternate 203.0.113.11 / srv1.ext.example.test),
 *            SRV2 10.0.0.12 / srv2.example.test (no alternate); ICA port 1494, CGP port 2598.
 *   machines VDI-ALICE (alice, on) 10.0.1.21, VDI-ALICE2 (alice, unresponsive), VDI-BOB (bob,
 *            maintenance); carol and the others have none.
 *   sessions alice: Notepad on SRV1 id 3 disconnected tag TAG-A1; Word on SRV2 id 7 active TAG-A2;
 *            Desktop on VDI-ALICE2 id 1 disconnected TAG-A3 (addressing it gives a ResponseError
 *            host-unreachable with RemedyHint restart-desktop); bob: AdminConsole on SRV1 id 4
 *            disconnected TAG-B1. HostId type is "name".
 *   chunks   "farm", "logging", and "registration" (the registered version and ComponentRegInfo).
 *
 * Errors: a bad or unknown password, or no user where one is needed: failed-credentials (then
 * the user's status id); unknown app/session/SID-or-SAM identity/launch reference: not-found (in
 * UserIdentityInfo for RequestUserInfo, per entry with an MPSError for RequestAccountInfo);
 * disabled app: disallowed; content app or other client type: unsupported-client-type; address
 * type other than dot/dns/dot-port/dns-port/no-change: unsupported-address-type; alt-addr without
 * an alternate: no-alt-address; desktop without a running machine: no-available-workstation or
 * workstation-in-maintenance; missing config ids: bad-request. Change password:
 * failed-consistency-check (hash), operation-failed (unknown or disabled user),
 * old-password-invalid, new-password-invalid (under 6 characters or unchanged). Power off:
 * no-machine, not-found + ErrorValue, access-denied, in-maintenance-mode, timed-out, and an
 * ErrorValue alone (type power-state) for a machine already off. A wrong root element: ResponseError
 * bad-request. LinkAuthenticated credentials are refused (no integrated link here).
 */
public class XmlServiceStandIn {
	static final String NFUSE = "NFuseProtocol", ADMIN = "AdminProtocol", CONFIG = "ConfigProtocol", MC = "MachineControlProtocol";
	static final Map<String, String> PATHS = Map.of("/scripts/wpnbr.dll", NFUSE, "/scripts/CtxIntegrated/wpnbr.dll", NFUSE,
		"/scripts/ctxadmin/ctxadmin.dll", ADMIN, "/scripts/ctxconfig/ctxconfig.dll", CONFIG,
		"/scripts/ctxmcp.dll", MC);
	static final Map<String, String> VERSIONS = Map.of(NFUSE, "5.1", ADMIN, "5.1", CONFIG, "1.0", MC, "1.0");
	static final String SID = "S-1-5-21-1004336348-1177238915-682003330-", RELAY = "relay.example.test:443";
	static final String[] CAPABILITIES = {"separate-credentials-validation", "launch-reference", "integrated-authentication", "sid-enumeration"};

	/** name, domain (NDS:tree for NDS), UPN, RID, password, days to expiry, status, groups. */
	static final String[][] USERS = {
		{"alice", "EXAMPLE", "alice@example.test", "1105", "Alice-pw1", "30", "", "Domain Users,Office Users"},
		{"bob", "EXAMPLE", "bob@example.test", "1106", "b\u00f6b-Secret5", "5", "", "Domain Users,Admins"},
		{"carol", "EXAMPLE", "", "1107", "carol-pw", "90", "", "Domain Users"},
		{"dave", "NDS:CORPTREE", "", "1108", "dave-nds", "60", "", "Domain Users"},
		{"eve", "EXAMPLE", "", "1109", "eve-pw", "30", "account-disabled", "Domain Users"},
		{"frank", "EXAMPLE", "", "1110", "frank-pw", "30", "account-locked-out", "Domain Users"},
		{"grace", "EXAMPLE", "", "1111", "grace-pw", "0", "must-change-credentials", "Domain Users"},
		{"henry", "EXAMPLE", "", "1112", "henry-pw", "0", "expired-credentials", "Domain Users"},
		{"ivan", "EXAMPLE", "", "1113", "ivan-pw", "30", "invalid-logon-hours", "Domain Users"},
	};
	static final String[][] GROUPS = {{"Domain Users", "513"}, {"Office Users", "1201"}, {"Admins", "1202"}};
	/** InName, FName, access (anon, users or a group), host, flags, client type, settings, file types. */
	static final String[][] APPS = {
		{"Notepad", "Notepad", "anon", "SRV1", "cgp", "ica30", "Description=Plain text editor;WinType=seamless;WinColor=24;SoundType=basic;"
			+ "Encryption=basic;PublisherName=Example Corp;SSLEnabled=false;AppOnDesktop=true;AppInStartmenu=true|programs|Accessories",
			"txtfile|true|false|Text document|\"%1\"|.txt,.log|text/plain"},
		{"Word", "Office Word", "users", "SRV2", "relay,cgp", "ica30", "Folder=\\Office;Description=Word processor;WinType=percent;WinScale=75;"
			+ "WinColor=24;SoundType=basic;Encryption=rc5-128;PublisherName=Example Corp;SSLEnabled=true;RemoteAccessEnabled=true;"
			+ "AppOnDesktop=false;AppInStartmenu=true|programs|Office",
			"Word.Document|true|true|Word document|/n \"%1\"|.doc,.docx|application/msword;Word.Template|false|false|Word template|/t \"%1\"|.dot|"},
		{"Excel", "Office Excel", "Office Users", "SRV2", "", "ica30", "Folder=\\Office;Description=Spreadsheets;WinType=pixels;WinWidth=1024;"
			+ "WinHeight=768;WinColor=16;SoundType=none;Encryption=rc5-56;PublisherName=Example Corp;SSLEnabled=false",
			"Excel.Sheet|true|false|Spreadsheet|\"%1\"|.xls,.xlsx|application/vnd.ms-excel"},
		{"AdminConsole", "Admin Console", "Admins", "SRV1", "", "ica30", "Folder=Tools\\Admin;Description=Farm administration;"
			+ "WinType=fullscreen;WinColor=16;Encryption=rc5-128;SSLEnabled=true", ""},
		{"Reports", "Reports", "users", "SRV2", "retry", "ica30", "Folder=Tools;Description=Monthly reports;WinType=seamless;WinColor=24", ""},
		{"Legacy", "Legacy App", "users", "SRV1", "disabled", "ica30", "Folder=Tools;WinType=pixels;WinWidth=800;WinHeight=600;WinColor=8", ""},
		{"Desktop", "Windows Desktop", "users", "", "desktop", "ica30", "Description=Your virtual desktop;WinType=fullscreen;WinColor=24;"
			+ "SoundType=basic;Encryption=rc5-128;AppOnDesktop=true", ""},
		{"Handbook", "Staff Handbook", "anon", "", "content", "content", "ContentAddress=https://intranet.example.test/handbook.pdf;"
			+ "Folder=\\Docs;Description=Staff handbook;AppOnDesktop=true;AppInStartmenu=false||", ""},
		{"", "Broken Entry", "anon", "SRV1", "", "ica30", "", ""},
	};
	/** name, owner ("" for a server), IP, DNS name, ICA port, alternate IP, alternate DNS name, state. */
	static final String[][] HOSTS = {
		{"SRV1", "", "10.0.0.11", "srv1.example.test", "1494", "203.0.113.11", "srv1.ext.example.test", "on"},
		{"SRV2", "", "10.0.0.12", "srv2.example.test", "1494", "", "", "on"},
		{"VDI-ALICE", "alice", "10.0.1.21", "vdi-alice.example.test", "1494", "", "", "on"},
		{"VDI-ALICE2", "alice", "10.0.1.22", "vdi-alice2.example.test", "1494", "", "", "unresponsive"},
		{"VDI-BOB", "bob", "10.0.1.31", "vdi-bob.example.test", "1494", "", "", "maintenance"},
	};
	/** user, app InName, host, session id, state, ticket tag. */
	static final String[][] SESSIONS = {
		{"alice", "Notepad", "SRV1", "3", "disconnected", "TAG-A1"},
		{"alice", "Word", "SRV2", "7", "active", "TAG-A2"},
		{"alice", "Desktop", "VDI-ALICE2", "1", "disconnected", "TAG-A3"},
		{"bob", "AdminConsole", "SRV1", "4", "disconnected", "TAG-B1"},
	};
	static final String[][] CHUNKS = {
		{"farm", "<Farm name=\"ExampleFarm\" zone=\"Main\"><Server>srv1.example.test</Server><Server>srv2.example.test</Server></Farm>"},
		{"logging", "level=info\nretain-days=14\n"},
	};

	/** A user or group account. */
	static final class Acct {
		final String name, domain, upn, sid;
		final boolean group, nds;
		final List<String> groups;
		String password, status;
		int days;
		Acct(String... u) {
			name = u[0];
			nds = u[1].startsWith("NDS:");
			domain = nds ? u[1].substring(4) : u[1];
			upn = u[2].isEmpty() ? null : u[2];
			sid = SID + u[3];
			password = u[4];
			group = password == null;
			days = Integer.parseInt(u[5]);
			status = u[6].isEmpty() ? null : u[6];
			groups = u[7].isEmpty() ? List.of() : List.of(u[7].split(","));
		}
		String sam() { return domain + "\\" + name; }
	}

	/** An error reply: ErrorId id (none if null), in the response element or in element, plus more. */
	static final class Fail extends Exception {
		final String id, element;
		private static final long serialVersionUID = 1L;
		final transient Consumer<Element> more;
		Fail(String id) { this(id, null, null); }
		Fail(String id, String element, Consumer<Element> more) {
			super(id, null, false, false);
			this.id = id; this.element = element; this.more = more;
		}
	}

	interface Handler { void run(Element in, Element out) throws Fail; }

	private final int port;
	private final boolean https;
	private HttpServer server;
	private ExecutorService pool;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final List<Acct> accts = new ArrayList<>();
	private final Map<String, String[]> hosts = new LinkedHashMap<>();
	private final List<String[]> sessions = new ArrayList<>();
	private final Map<String, String> retryKeys = new HashMap<>();
	private final Map<String, String[]> launchRefs = new HashMap<>();
	private final Map<String, Map<String, String>> registered = new HashMap<>();
	private final Map<String, Integer> appListCounts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public XmlServiceStandIn(int port, boolean https) {
		this.port = port;
		this.https = https;
		for (String[] g : GROUPS) accts.add(new Acct(g[0], "EXAMPLE", "", g[1], null, "0", "", ""));
		for (String[] u : USERS) accts.add(new Acct(u));
		for (String[] h : HOSTS) hosts.put(h[0], h.clone());
		for (String[] s : SESSIONS) sessions.add(s.clone());
		on(NFUSE, "RequestCapabilities", (in, out) -> { for (String c : CAPABILITIES) add(out, "CapabilityId", c); });
		on(NFUSE, "RequestValidateCredentials", this::validate);
		on(NFUSE, "RequestUserInfo", this::userInfo);
		on(NFUSE, "RequestAccountInfo", this::accountInfo);
		on(NFUSE, "RequestAppData", this::appData);
		on(NFUSE, "RequestAddress", this::address);
		on(NFUSE, "RequestLaunchRef", this::launchRef);
		on(NFUSE, "RequestTicket", this::ticket);
		on(NFUSE, "RequestReconnectSessionData", this::reconnect);
		on(NFUSE, "RequestDisconnectUserSessions", (in, out) -> endSessions(in, false));
		on(NFUSE, "RequestLogoffUserSessions", (in, out) -> endSessions(in, true));
		on(ADMIN, "RequestChangePassword", this::changePassword);
		on(CONFIG, "RequestRegistration", this::registration);
		on(CONFIG, "RequestChunkIds", (in, out) -> {
			Map<String, String> c = chunks(in, out);
			if (c != null) for (String id : c.keySet()) add(out, "ConfigurationChunkId", id);
		});
		on(CONFIG, "RequestConfiguration", this::configuration);
		on(MC, "RequestPowerOffMachine", this::powerOff);
	}

	private void on(String protocol, String request, Handler h) { handlers.put(protocol + ":" + request, h); }

	public synchronized void start() throws IOException {
		InetSocketAddress at = new InetSocketAddress(port);
		if (https) {
			HttpsServer s = HttpsServer.create(at, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server = s;
		} else {
			server = HttpServer.create(at, 0);
		}
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "xml-service-standin"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public synchronized void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** SSLContext over the PKCS12 keystore named by "standins.keystore" (password "changeit"). */
	static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("standins.keystore", "stubs/standins/localhost.p12"))) {
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot load the keystore", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String protocol = PATHS.get(ex.getRequestURI().getPath());
			byte[] body = ex.getRequestBody().readAllBytes();
			int code = protocol == null ? 404 : 200;
			byte[] reply = code == 200 ? answer(protocol, body) : (code + "\n").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml" : "text/plain");
			ex.sendResponseHeaders(code, reply.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
		} finally {
			ex.close();
		}
	}

	/** The reply document for a request document posted to the protocol's path. */
	synchronized byte[] answer(String protocol, byte[] body) {
		Document doc = builder().newDocument();
		Element root = doc.createElement(protocol), req = null;
		doc.appendChild(root);
		String version = VERSIONS.get(protocol), error = null;
		Element r;
		try {
			r = builder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!r.getAttribute("version").isEmpty()) version = r.getAttribute("version");
		if (!r.getTagName().equals(protocol)) error = "bad-request";
		else req = kids(r, null).get(0);
		root.setAttribute("version", version);
		if (error != null) {
			add(add(root, "ResponseError"), "ErrorId", error);
		} else {
			Element out = add(root, "Response" + req.getTagName().substring("Request".length()));
			try {
				handlers.get(protocol + ":" + req.getTagName()).run(req, out);
			} catch (Fail f) {
				root.removeChild(out);
				out = add(root, f.element != null ? f.element : out.getTagName());
				if (f.id != null) add(out, "ErrorId", f.id);
				if (f.more != null) f.more.accept(out);
			}
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- NFuse -------------------------------------------------------------------------------

	private void validate(Element in, Element out) throws Fail {
		Acct u = need(resolve(kid(in, "Credentials"), true));
		add(out, "ShowPasswordExpiryWarning", String.valueOf(u.days <= 7));
		add(out, "DaysUntilPasswordExpiry", String.valueOf(u.days));
		if ("user-identity".equals(text(in, "DesiredInfo"))) identity(add(out, "UserIdentityInfo"), u);
	}

	private void userInfo(Element in, Element out) throws Fail {
		Acct u;
		try {
			u = need(resolve(kid(in, "Credentials"), true));
		} catch (Fail f) {
			if (!"not-found".equals(f.id)) throw f;
			add(add(out, "UserIdentityInfo"), "ErrorId", f.id);
			return;
		}
		identity(add(out, "UserIdentityInfo"), u);
	}

	/** IDs in the order SAM, UPN (if any), user SID, group SIDs. */
	private void identity(Element info, Acct u) {
		add(info, "ID", u.sam(), "type", "SAM");
		if (u.upn != null) add(info, "ID", u.upn, "type", "UPN");
		add(info, "ID", u.sid, "type", "SID");
		for (String g : u.groups) add(info, "ID", account("SAM", g).sid, "type", "SID");
	}

	private void accountInfo(Element in, Element out) throws Fail {
		List<Element> ids = kids(in, "ID");
		if (ids.isEmpty()) throw new Fail("bad-request");
		for (Element id : ids) {
			Element info = add(out, "AccountInfo");
			String type = id.getAttribute("type"), name = id.getTextContent().trim();
			Acct a = account(type, name);
			if (a == null) {
				add(info, "ErrorId", "not-found");
				add(info, "MPSError", "no " + type + " account " + name, "type", "IMA");
				continue;
			}
			add(info, "ID", a.sam(), "type", "SAM");
			if (a.upn != null) add(info, "ID", a.upn, "type", "UPN");
			add(info, "ID", a.sid, "type", "SID");
		}
	}

	private void appData(Element in, Element out) throws Fail {
		Acct u = resolve(kid(in, "Credentials"), true);
		List<String> names = texts(in, "AppName"), details = texts(in, "DesiredDetails");
		List<String> serverTypes = texts(in, "ServerType"), clientTypes = texts(in, "ClientType");
		if (details.isEmpty()) details = List.of("defaults");
		boolean all = details.contains("all");
		Element set = add(out, "AppDataSet");
		int found = 0;
		for (int i = 0; i < APPS.length; i++) {
			String[] a = APPS[i];
			Map<String, String> s = settings(a);
			if (!visible(a, u) || !matches(serverTypes, "win32") || !matches(clientTypes, a[5])
				|| (!names.isEmpty() && !containsIgnoreCase(names, a[0])))
				continue;
			found++;
			Element d = add(set, "AppData");
			add(d, "DataType", null, "value", "app");
			if (!a[0].isEmpty()) add(d, "InName", a[0]);
			add(d, "FName", a[1]);
			add(d, "SeqNo", String.valueOf(i + 1));
			add(d, "ServerType", "win32");
			add(d, "ClientType", a[5]);
			Element det = add(d, "Details");
			if (all || details.contains("defaults")) {
				boolean content = has(a, "content");
				Element st = add(det, content ? "ContentSettings" : "Settings", null, "appisdisabled", String.valueOf(has(a, "disabled")));
				if (!content) st.setAttribute("appisdesktop", String.valueOf(has(a, "desktop")));
				for (Map.Entry<String, String> e : s.entrySet()) {
					if (e.getKey().equals("AppOnDesktop")) {
						add(st, e.getKey(), null, "value", e.getValue());
					} else if (e.getKey().equals("AppInStartmenu")) {
						String[] p = e.getValue().split("\\|", -1);
						Element m = add(st, e.getKey(), p.length > 2 && !p[2].isEmpty() ? p[2] : null, "value", p[0]);
						if (p.length > 1 && !p[1].isEmpty()) m.setAttribute("root", p[1]);
					} else {
						add(st, e.getKey(), e.getValue());
					}
				}
			}
			if (all || details.contains("icon")) add(det, "Icon", atop(icon(a[1], 32, 4)));
			if ((all || details.contains("file-type")) && !a[7].isEmpty()) {
				for (String ft : a[7].split(";")) {
					String[] f = ft.split("\\|", -1);
					Element t = add(det, "FileType", null, "name", f[0], "isdefault", f[1], "overwrite", f[2]);
					add(t, "Description", f[3]);
					add(t, "Parameters", f[4]);
					for (String x : f[5].split(",")) if (!x.isEmpty()) add(t, "FileExtension", x);
					for (String x : f[6].split(",")) if (!x.isEmpty()) add(t, "MimeType", x);
				}
			}
			if ((all || details.contains("permissions")) && has(a, "desktop") && u != null && !machines(u).isEmpty())
				add(add(d, "Permissions"), "PermissionId", "machine-poweroff");
			for (Element want : kids(in, "DesiredIconData")) {
				int size = intAttr(want, "size"), bpp = intAttr(want, "bpp");
				if ((bpp == 4 || bpp == 32) && size > 0 && size <= 256 && "raw".equalsIgnoreCase(want.getAttribute("format")))
					add(d, "IconData", Base64.getEncoder().encodeToString(icon(a[1], size, bpp)),
						"size", String.valueOf(size), "bpp", String.valueOf(bpp), "format", "raw");
			}
		}
		if (!names.isEmpty() && found == 0) throw new Fail("not-found");
		String who = u == null ? "" : u.sam();
		appListCounts.merge(who, 1, Integer::sum);
		add(set, "ClientCookie", "ExampleFarm", "name", "FarmName", "target", "all");
		add(set, "ClientCookie", who + "#" + appListCounts.get(who), "name", "AppListSerial", "target", "server");
	}

	private void address(Element in, Element out) throws Fail {
		Acct u = resolve(kid(in, "Credentials"), true);
		Element name = kid(in, "Name"), sn = kid(name, "SessionName");
		String type = attr(kid(in, "ServerAddress"), "addresstype");
		type = type == null || type.equals("no-change") ? "dot" : type;
		boolean alt = texts(in, "Flags").contains("alt-addr");
		String[] app, host;
		if (sn != null) {
			String[] s = null;
			for (String[] x : sessions)
				if (u != null && x[0].equals(u.name) && x[1].equalsIgnoreCase(text(sn, "InName"))
					&& x[2].equalsIgnoreCase(text(sn, "HostId")) && x[3].equals(text(sn, "SessionId"))) s = x;
			if (s == null) throw new Fail("not-found");
			host = hosts.get(s[2]);
			if (host[7].equals("unresponsive"))
				throw new Fail("host-unreachable", "ResponseError", e -> add(e, "RemedyHint", "restart-desktop"));
			app = app(s[1]);
		} else {
			app = app(text(name, "AppName"));
			if (app == null || !visible(app, u)) throw new Fail("not-found");
			String clientType = text(in, "ClientType");
			if (has(app, "disabled")) throw new Fail("disallowed");
			if (has(app, "content") || (clientType != null && !clientType.equals("all") && !clientType.equals(app[5])))
				throw new Fail("unsupported-client-type");
			if (has(app, "retry")) {
				String key = text(in, "RetryKey"), owner = (u == null ? "" : u.sam()) + "|" + app[0];
				if (key == null || !owner.equals(retryKeys.remove(key))) {
					String k = hex(8);
					retryKeys.put(k, owner);
					throw new Fail("retry-required", null, e -> {
						add(e, "RetryDelayHint", "2");
						add(e, "RetryReason", "server-starting");
						add(e, "RetryKey", k);
					});
				}
			}
			host = has(app, "desktop") ? machineFor(u) : hosts.get(app[3]);
		}
		add(out, "ServerAddress", hostAddress(host, type, alt, host[4]), "addresstype", type);
		if (has(app, "relay")) add(out, "SSLRelayAddress", RELAY, "addresstype", "dns-port");
		if (has(app, "cgp")) {
			String t = type.startsWith("dns") ? "dns-port" : "dot-port";
			add(out, "CGPAddress", hostAddress(host, t, alt, "2598"), "addresstype", t);
		}
		add(out, "TicketTag", hex(8));
	}

	private String hostAddress(String[] h, String type, boolean alt, String port) throws Fail {
		String ip = alt ? h[5] : h[2], dns = alt ? h[6] : h[3];
		if (ip.isEmpty()) throw new Fail("no-alt-address");
		switch (type) {
			case "dot": return ip;
			case "dns": return dns;
			case "dot-port": return ip + ":" + port;
			case "dns-port": return dns + ":" + port;
			default: throw new Fail("unsupported-address-type");
		}
	}

	/** The user's first machine that is on, else no-available-workstation / workstation-in-maintenance. */
	private String[] machineFor(Acct u) throws Fail {
		boolean maintenance = false;
		for (String[] h : machines(u)) {
			if (h[7].equals("on")) return h;
			maintenance |= h[7].equals("maintenance");
		}
		throw new Fail(maintenance ? "workstation-in-maintenance" : "no-available-workstation");
	}

	private void launchRef(Element in, Element out) throws Fail {
		String tag = text(in, "TicketTag");
		Acct u = resolve(kid(in, "Credentials"), false);
		String ref = hex(16);
		launchRefs.put(tag, new String[] {ref, u == null ? "" : u.sam(), text(in, "LaunchRefType"), text(in, "TimetoLive")});
		add(out, "LaunchRef", ref);
	}

	private void ticket(Element in, Element out) throws Fail {
		need(resolve(kid(in, "Credentials"), true));
		String tag = text(in, "TicketTag"), launchRef = text(in, "LaunchRef");
		if (launchRef != null && (!launchRefs.containsKey(tag) || !launchRefs.get(tag)[0].equals(launchRef))) throw new Fail("not-found");
		add(out, "Ticket", hex(15).toUpperCase());
	}

	private void reconnect(Element in, Element out) throws Fail {
		Acct u = need(resolve(kid(in, "Credentials"), true));
		List<String> types = texts(in, "SessionType");
		Element set = add(out, "AppDataSet");
		if (!matches(texts(in, "ServerType"), "win32")) return;
		for (String[] s : sessions) {
			String[] app = app(s[1]);
			if (!s[0].equals(u.name) || !types.contains(s[4]) || !matches(texts(in, "ClientType"), app[5])) continue;
			Element d = add(set, "AppData", null, "type", "session");
			add(d, "InName", s[1]);
			add(d, "FName", app[1]);
			add(d, "ServerType", "win32");
			add(d, "ClientType", app[5]);
			add(d, "HostId", s[2], "type", "name");
			add(d, "SessionId", s[3]);
		}
	}

	/** Disconnects (or logs off) the user's sessions, only those whose tag is in Tickets if any. */
	private void endSessions(Element in, boolean logoff) throws Fail {
		Acct u = need(resolve(kid(in, "Credentials"), true));
		Set<String> tags = new HashSet<>();
		for (Element t : kids(kid(in, "Tickets"), "Ticket")) tags.add(t.getAttribute("tag"));
		for (Iterator<String[]> it = sessions.iterator(); it.hasNext();) {
			String[] s = it.next();
			if (!s[0].equals(u.name) || (!tags.isEmpty() && !tags.contains(s[5]))) continue;
			if (logoff) it.remove();
			else s[4] = "disconnected";
		}
	}

	// ---- admin, config, machine control ----------------------------------------------------

	private void changePassword(Element in, Element out) throws Fail {
		String user = text(in, "UserName"), old = text(in, "OldPassword"), now = text(in, "NewPassword");
		Element d = kid(in, "Domain"), hash = kid(in, "Hash");
		String domain = d == null ? "" : d.getTextContent();
		if (!hash.getTextContent().trim().equals(sha1(user, domain, old, now))) throw new Fail("failed-consistency-check");
		Acct u = user(user, domain, attr(d, "type"));
		if (u == null || (u.status != null && !u.status.endsWith("-credentials"))) throw new Fail("operation-failed");
		if (!u.password.equals(old)) throw new Fail("old-password-invalid");
		if (now.length() < 6 || now.equals(old)) throw new Fail("new-password-invalid");
		u.password = now;
		u.days = 42;
		u.status = null;
	}

	private static String sha1(String... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (String p : parts) md.update(p.getBytes(StandardCharsets.UTF_16LE));
			return Base64.getEncoder().encodeToString(md.digest());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void registration(Element in, Element out) throws Fail {
		Map<String, String> info = new LinkedHashMap<>();
		info.put("version", required(in, "ComponentVersion"));
		for (Element e : kids(in, "ComponentRegInfo")) info.put(e.getAttribute("key"), e.getTextContent());
		registered.put(required(in, "ComponentInstanceId"), info);
	}

	/** The chunks for a registered component (id to text), or null after adding NotRegistered. */
	private Map<String, String> chunks(Element in, Element out) throws Fail {
		required(in, "ComponentVersion");
		Map<String, String> info = registered.get(required(in, "ComponentInstanceId"));
		if (info == null) {
			add(out, "NotRegistered");
			return null;
		}
		Map<String, String> c = new LinkedHashMap<>();
		for (String[] ch : CHUNKS) c.put(ch[0], ch[1]);
		StringBuilder sb = new StringBuilder();
		info.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
		c.put("registration", sb.toString());
		return c;
	}

	private void configuration(Element in, Element out) throws Fail {
		Map<String, String> c = chunks(in, out);
		if (c == null) return;
		List<String> ids = texts(in, "ConfigurationChunkId");
		for (String id : ids.isEmpty() ? c.keySet() : ids) {
			if (c.containsKey(id)) add(out, "ConfigurationChunk", c.get(id), "id", id);
			else add(out, "ChunkUnavailable", null, "id", id);
		}
	}

	private void powerOff(Element in, Element out) throws Fail {
		Acct u = need(resolve(kid(in, "Credentials"), true));
		String name = required(in, "MachineName");
		String[] m = hosts.get(name.substring(name.lastIndexOf('\\') + 1).toUpperCase());
		if (machines(u).isEmpty()) throw new Fail("no-machine");
		if (m == null || m[1].isEmpty()) throw new Fail("not-found", null, e -> add(e, "ErrorValue", name, "type", "machine-name"));
		if (!m[1].equals(u.name)) throw new Fail("access-denied");
		if (m[7].equals("maintenance")) throw new Fail("in-maintenance-mode");
		if (m[7].equals("unresponsive")) throw new Fail("timed-out");
		if (m[7].equals("off")) throw new Fail(null, null, e -> add(e, "ErrorValue", "off", "type", "power-state"));
		m[7] = "off";
	}

	// ---- data look-ups ---------------------------------------------------------------------

	/**
	 * The account the credentials name, null for none or AnonymousUser. Password credentials
	 * (ctx1) must match (failed-credentials otherwise, also for an unknown name);
	 * without a password (needPassword false, or ID elements) the name alone is looked up
	 * (not-found when unknown). LinkAuthenticated is refused: there is no integrated link here.
	 */
	private Acct resolve(Element creds, boolean needPassword) throws Fail {
		if (creds == null || kid(creds, "AnonymousUser") != null) return null;
		if (kid(creds, "LinkAuthenticated") != null) throw new Fail("failed-credentials");
		Element d = kid(creds, "Domain"), pw = kid(creds, "Password");
		String name = text(creds, "UserName");
		Acct u = null;
		if (name == null) {
			List<Element> ids = kids(creds, "ID");
			if (ids.isEmpty()) throw new Fail("failed-credentials");
			for (Element id : ids) {
				Acct a = account(id.getAttribute("type"), id.getTextContent().trim());
				if (u == null && a != null && !a.group) u = a;
			}
			if (u == null) throw new Fail("not-found");
		} else {
			u = user(name, d == null ? null : d.getTextContent(), attr(d, "type"));
			if (pw == null && !needPassword) {
				if (u == null) throw new Fail("not-found");
			} else if (u == null || pw == null || !u.password.equals(password(pw))) {
				throw new Fail("failed-credentials");
			}
		}
		if (u.status != null) throw new Fail(u.status);
		return u;
	}

	private static Acct need(Acct u) throws Fail {
		if (u == null) throw new Fail("failed-credentials");
		return u;
	}

	/** ctx1: pairs of letters 'A'+high nibble, 'A'+low nibble, each byte XOR 0xA5, UTF-8. */
	private static String password(Element pw) throws Fail {
		String t = pw.getTextContent().trim();
		if (t.length() % 2 != 0) throw new Fail("bad-request");
		byte[] b = new byte[t.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = t.charAt(2 * i) - 'A', lo = t.charAt(2 * i + 1) - 'A';
			if (hi < 0 || hi > 15 || lo < 0 || lo > 15) throw new Fail("bad-request");
			b[i] = (byte) ((hi << 4 | lo) ^ 0xA5);
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	/** A user by logon name: "DOMAIN\\user", user + domain (empty domain: any), UPN, or NDS name + tree. */
	private Acct user(String name, String domain, String domainType) {
		int b = name.indexOf('\\');
		if (b > 0) {
			domain = name.substring(0, b);
			name = name.substring(b + 1);
		}
		boolean upn = name.indexOf('@') >= 0, nds = "NDS".equalsIgnoreCase(domainType);
		for (Acct a : accts) {
			if (a.group) continue;
			if (upn ? name.equalsIgnoreCase(a.upn) : a.nds == nds && a.name.equalsIgnoreCase(name)
				&& (domain == null || domain.isEmpty() || a.domain.equalsIgnoreCase(domain))) return a;
		}
		return null;
	}

	/** A user or group by SID, SAM ("DOMAIN\\name" or "name") or UPN; null if none. */
	private Acct account(String type, String value) {
		for (Acct a : accts) {
			if (type.equals("SID") && a.sid.equalsIgnoreCase(value) || type.equals("UPN") && value.equalsIgnoreCase(a.upn)
				|| type.equals("SAM") && (value.equalsIgnoreCase(a.sam()) || value.equalsIgnoreCase(a.name))) return a;
		}
		return null;
	}

	private List<String[]> machines(Acct u) {
		List<String[]> l = new ArrayList<>();
		for (String[] h : hosts.values()) if (h[1].equals(u.name)) l.add(h);
		return l;
	}

	private static String[] app(String inName) {
		for (String[] a : APPS) if (!a[0].isEmpty() && a[0].equalsIgnoreCase(inName)) return a;
		return null;
	}

	private static boolean visible(String[] app, Acct u) {
		return app[2].equals("anon") || u != null && (app[2].equals("users") || u.groups.contains(app[2]));
	}

	private static boolean has(String[] app, String flag) { return Arrays.asList(app[4].split(",")).contains(flag); }

	private static Map<String, String> settings(String[] app) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : app[6].split(";")) if (!kv.isEmpty()) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return m;
	}

	/** True when the request's list is empty, says "all", or names the value. */
	private static boolean matches(List<String> wanted, String value) {
		return wanted.isEmpty() || containsIgnoreCase(wanted, "all") || containsIgnoreCase(wanted, value);
	}

	private static boolean containsIgnoreCase(List<String> l, String s) {
		for (String x : l) if (x.equalsIgnoreCase(s)) return true;
		return false;
	}

	/**
	 * A round icon in a colour taken from the seed. 4 bpp: rows of 4-bit indices into the standard
	 * 16-colour palette (high nibble first), then the 1-bit AND mask (1 = transparent); 32 bpp: BGRA
	 * pixels. Rows top first, each padded to 4 bytes (32x32 at 4 bpp: 512 + 128 bytes).
	 */
	static byte[] icon(String seed, int size, int bpp) {
		int h = seed.hashCode(), index = 1 + Math.floorMod(h, 14);
		int row = ((size + 1) / 2 + 3) & ~3, maskRow = ((size + 7) / 8 + 3) & ~3;
		byte[] b = new byte[bpp == 4 ? size * (row + maskRow) : size * size * 4];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean inside = (2 * x + 1 - size) * (2 * x + 1 - size) + (2 * y + 1 - size) * (2 * y + 1 - size) <= size * size;
				if (bpp == 4 && inside) b[y * row + x / 2] |= index << (x % 2 == 0 ? 4 : 0);
				else if (bpp == 4) b[size * row + y * maskRow + x / 8] |= 0x80 >> (x % 8);
				else if (inside) {
					int o = (y * size + x) * 4;
					b[o] = (byte) h;
					b[o + 1] = (byte) (h >> 8);
					b[o + 2] = (byte) (h >> 16);
					b[o + 3] = (byte) 0xFF;
				}
			}
		}
		return b;
	}

	private static String atop(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append((char) ('A' + ((x >> 4) & 15))).append((char) ('A' + (x & 15)));
		return sb.toString();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	// ---- DOM helpers ------------------------------------------------------------------------

	private static DocumentBuilder builder() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			return b;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Appends element name (with text unless null, and attribute name/value pairs) to p. */
	private static Element add(Element p, String name, String text, String... attrs) {
		Element e = p.getOwnerDocument().createElement(name);
		if (text != null) e.setTextContent(text);
		for (int i = 0; i + 1 < attrs.length; i += 2) e.setAttribute(attrs[i], attrs[i + 1]);
		p.appendChild(e);
		return e;
	}

	private static Element add(Element p, String name) { return add(p, name, null); }

	/** Child elements of e named name (all if name is null); none if e is null. */
	private static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) l.add((Element) n);
		return l;
	}

	private static Element kid(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String text(Element e, String name) {
		Element k = kid(e, name);
		return k == null ? null : k.getTextContent();
	}

	private static List<String> texts(Element e, String name) {
		List<String> l = new ArrayList<>();
		for (Element k : kids(e, name)) l.add(k.getTextContent().trim());
		return l;
	}

	private static String attr(Element e, String name) {
		return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
	}

	private static int intAttr(Element e, String name) {
		try {
			return Integer.parseInt(e.getAttribute(name).trim());
		} catch (NumberFormatException x) {
			return -1;
		}
	}

	private static String required(Element e, String name) throws Fail {
		String t = text(e, name);
		if (t == null || t.isEmpty()) throw new Fail("bad-request");
		return t;
	}

	public static void main(String[] args) throws Exception {
		XmlServiceStandIn s = new XmlServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
			args.length > 1 && (args[1].equalsIgnoreCase("https") || args[1].equalsIgnoreCase("true")));
		s.start();
		System.out.println(s.getPort());
	}
}
