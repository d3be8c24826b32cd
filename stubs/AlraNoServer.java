/*
 * Stand-in for the AlraNo analytics and ad server, which can't be had here. It is not the real
 * server: it runs on 127.0.0.1 with the JDK's HttpServer, takes the client's POSTs at
 * <key>/event, <key>/install, <key>/crash, <key>/appmodule and <path>/rg, decrypts each "ref"
 * form value and prints it, and answers 200. For appmodule and rg it answers a JSON body made
 * from the request: the page or path asked for and the device that asked.
 *
 * Alone: java stubs/AlraNoServer.java [port]   (port 8088 by default, Endpoints' default)
 * The tests, the start and the library's example start it on a free port.
 */
package com.alrano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlraNoServer {
	/* The client's key, as com.alrano.android.util.Encryptor has it */
	private static final byte[] KEY = "AlraNoClientKey1".getBytes();

	/** One request as received: its path and its decrypted "ref" payload. */
	public static class Request {
		public final String path;
		public final String payload;

		Request(String path, String payload) {
			this.path = path;
			this.payload = payload;
		}
	}

	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	private final HttpServer server;

	private AlraNoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static AlraNoServer start(int port) throws IOException {
		return new AlraNoServer(port);
	}

	/** The base URL for Endpoints.urls. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Waits up to ten seconds for count requests in all, and returns those received. */
	public List<Request> awaitRequests(int count) throws InterruptedException {
		for (long end = System.nanoTime() + 10_000_000_000L; received.size() < count && System.nanoTime() < end; )
			Thread.sleep(20);
		return new ArrayList<Request>(received);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String payload = decrypt(formValue(read(exchange.getRequestBody()), "ref"));
		received.add(new Request(path, payload));
		System.out.println("AlraNo stand-in: " + exchange.getRequestMethod() + " " + path + " " + payload);

		String device = find(payload, "\"d\":(\\{[^{}]*\\})", "{}");
		String reply = null;
		if (path.endsWith("/appmodule"))
			reply = "{\"page\":\"" + find(payload, "\"p\":\"([^\"]*)\"", "") + "\",\"device\":" + device + "}";
		else if (path.endsWith("/rg"))
			reply = "{\"path\":\"" + path.substring(1, path.length() - 3) + "\",\"device\":" + device + "}";

		if (reply == null) {
			exchange.sendResponseHeaders(200, -1);
		} else {
			byte[] body = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	/** The first value of name in a URL-encoded form, or null. */
	private static String formValue(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
		}
		return null;
	}

	/** Base64 text of a 16-byte IV and AES/CBC/PKCS5Padding cipher text under the client's key. */
	private static String decrypt(String ref) {
		if (ref == null)
			return "";
		try {
			byte[] data = Base64.getDecoder().decode(ref);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			return "(undecryptable: " + e + ")";
		}
	}

	private static String find(String text, String regex, String otherwise) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : otherwise;
	}

	public static void main(String[] args) throws IOException {
		AlraNoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("AlraNo stand-in listening at " + server.url());
	}
}
