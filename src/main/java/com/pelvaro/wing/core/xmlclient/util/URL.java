package com.pelvaro.wing.core.xmlclient.util;

import java.net.MalformedURLException;

/**
 * A service address of the form TRANSPORT://host[:port]/path, e.g. HTTP-R://sta1.example/TAscript.
 * Unlike java.net.URL it accepts any transport name, which is kept as written.
 */
public class URL {

	private static final int DEFAULT_PORT = 80;
	private static final int DEFAULT_SECURE_PORT = 443;

	private String transport;
	private String host;
	private int port;
	private String path;

	/**
	 * Parses the address; surrounding white space is ignored. A missing port is 443 for the
	 * transports "HTTPS" and "SSL" (ignoring case) and 80 for any other. A missing path is empty.
	 *
	 * @param url the address to parse.
	 * @throws MalformedURLException if url is null, has no "://", or has an empty or invalid
	 * transport, an empty host, or a port that is not a number from 1 to 65535.
	 */
	public URL(String url) throws MalformedURLException {
		if (url == null) {
			throw new MalformedURLException("null URL");
		}
		String text = url.trim();
		int schemeEnd = text.indexOf("://");
		if (schemeEnd <= 0) {
			throw new MalformedURLException("no transport in URL: " + url);
		}
		transport = text.substring(0, schemeEnd);
		for (int i = 0; i < transport.length(); i++) {
			char c = transport.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '+' && c != '.') {
				throw new MalformedURLException("invalid transport in URL: " + url);
			}
		}

		String rest = text.substring(schemeEnd + 3);
		int pathStart = rest.indexOf('/');
		String authority;
		if (pathStart < 0) {
			authority = rest;
			path = "";
		} else {
			authority = rest.substring(0, pathStart);
			path = rest.substring(pathStart + 1);
		}

		int portStart = authority.indexOf(':');
		if (portStart < 0) {
			host = authority;
			if (transport.equalsIgnoreCase("HTTPS") || transport.equalsIgnoreCase("SSL")) {
				port = DEFAULT_SECURE_PORT;
			} else {
				port = DEFAULT_PORT;
			}
		} else {
			host = authority.substring(0, portStart);
			port = parsePort(authority.substring(portStart + 1), url);
		}
		if (host.length() == 0) {
			throw new MalformedURLException("no host in URL: " + url);
		}
		for (int i = 0; i < host.length(); i++) {
			if (Character.isWhitespace(host.charAt(i))) {
				throw new MalformedURLException("invalid host in URL: " + url);
			}
		}
	}

	private static int parsePort(String text, String url) throws MalformedURLException {
		if (text.length() == 0 || text.length() > 5) {
			throw new MalformedURLException("invalid port in URL: " + url);
		}
		int value = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				throw new MalformedURLException("invalid port in URL: " + url);
			}
			value = value * 10 + (c - '0');
		}
		if (value < 1 || value > 65535) {
			throw new MalformedURLException("invalid port in URL: " + url);
		}
		return value;
	}

	/**
	 * Returns the transport as written, e.g. "HTTP-R".
	 */
	public String getTransport() {
		return transport;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Returns the path without its leading '/', e.g. "TAscript"; empty when there is none.
	 */
	public String getPath() {
		return path;
	}
}
